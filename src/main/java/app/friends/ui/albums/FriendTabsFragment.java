package app.friends.ui.albums;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import b.b.k.i;
import b.n.a.q;

import app.video.core.ui.adapter.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Vector;

/**
 * Two pages (friend videos, friend albums) joined to a TabLayout.
 */
public class FriendTabsFragment extends Fragment {

    public q pagerAdapter;
    public static ViewPager viewPager;
    public static i activity;
    public TabLayout tabLayout;
    public static FriendVideoFragment videoFragment;
    public static AlbumsFragment albumsFragment;
    public List<Fragment> fragments;

    @Override
    public View B(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        Log.i("VideoVKApp", "GroupFragment: onViewCreated");
        Context context = ApplicationActivity.context;
        activity = (i) f();

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.sliding_tabs);

        // Selecting a tab moves the pager and sets the section; the pager listener below does the
        // reverse.
        TabLayout.d_2 tabListener = new TabLayout.d_2() {
            @Override
            public void a(TabLayout.g tab) {
            }

            @Override
            public void b(TabLayout.g tab) {
            }

            @Override
            public void c(TabLayout.g tab) {
            // Tab index 0 is videos and 1 is albums, the same order as in the fragments list.
            switch (tab.d) {
            case 0:
                viewPager.setCurrentItem(0);
                ApplicationActivity.currentSection = ApplicationActivity.Section.FriendVideo;
                break;
            case 1:
                viewPager.setCurrentItem(1);
                ApplicationActivity.currentSection = ApplicationActivity.Section.FriendAlbums;
                break;
             }
            }
        };
        // register the tab listener only once
        if (!tabLayout.H.contains(tabListener)) {
            tabLayout.H.add(tabListener);
        }

        // Two off-screen pages keep both tabs alive, so swiping does not destroy and reload them.
        viewPager.setOffscreenPageLimit(2);

        viewPager.b(new ViewPager.i() {
            public void a(int position, float v, int i1) {
            }

            public void b(int position) {
            }

            public void c(int position) {
                switch (position) {
                    case 0:
                        tabLayout.g(position).a();
                        ApplicationActivity.currentSection = ApplicationActivity.Section.FriendVideo;
                        break;
                    case 1:
                        tabLayout.g(position).a();
                        ApplicationActivity.currentSection = ApplicationActivity.Section.FriendAlbums;
                        break;
                     // No third page is added below; this branch only selects the tab, and the
                     // section stays as it was.
                     case 2:
                         tabLayout.g(position).a();
                         break;
                }
                // Called for each page selection, including case 2.
                ApplicationActivity.onSectionChanged();
            }
        });

        // Clears earlier tabs so recreating the view does not add a second pair.
        tabLayout.j();

        TabLayout.g tab1 = tabLayout.h();
        tab1.b(activity.getString(R.string.video));
        // Only the first tab added to an empty layout is selected.
        tabLayout.a(tab1, tabLayout.d.isEmpty());

        TabLayout.g tab2 = tabLayout.h();
        tab2.b(activity.getString(R.string.albums));
        tabLayout.a(tab2, tabLayout.d.isEmpty());

        Bundle args = this.i_3;
        boolean create_new = args.getBoolean("create_new");

        // When false, the static fragments from an earlier call are reused; without one, the T
        // calls below get null.
        if (create_new) {
            this.videoFragment = new FriendVideoFragment();
            this.albumsFragment = new AlbumsFragment();
        }
        // Passes create_new on so the children decide whether to clear and request again.
        this.videoFragment.T(args);
        this.albumsFragment.T(args);

        this.fragments = new Vector();
        this.fragments.add(this.videoFragment);
        this.fragments.add(this.albumsFragment);

        this.pagerAdapter = new TabPagerAdapter(ApplicationActivity.fragmentManager, this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Tells the pager the fragment list changed before page 0 is selected.
        this.pagerAdapter.d();
        this.viewPager.setCurrentItem(0);

        return view;
    }
}

/*
 * Hosts a two-page pager for the chosen friend: videos from FriendVideoFragment and albums from
 * AlbumsFragment. A tab listener and a page listener keep the TabLayout and ViewPager in step and
 * set ApplicationActivity.currentSource to the matching section. The create_new argument decides
 * whether new child fragments are built or the ones in the static fields from an earlier instance
 * are reused. The same Bundle goes to both children so they know whether to reload.
 */
package app.friends.ui.albums;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import app.video.core.ui.adapter.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Vector;

public class FriendTabsFragment extends Fragment {

    public FragmentPagerAdapter pagerAdapter;
    public static ViewPager viewPager;
    public static AppCompatActivity activity;
    public TabLayout tabLayout;
    public static FriendVideoFragment videoFragment;
    public static AlbumsFragment albumsFragment;
    public List<Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        Log.i("VideoVKApp", "GroupFragment: onViewCreated");
        Context context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.sliding_tabs);

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            // Tab position equals page index. The menu is refreshed in onPageSelected, which
            // setCurrentItem triggers only when the page actually changes.
            switch (tab.getPosition()) {
            case 0:
                viewPager.setCurrentItem(0);
                ApplicationActivity.currentSource = ApplicationActivity.Section.FriendVideo;
                break;
            case 1:
                viewPager.setCurrentItem(1);
                ApplicationActivity.currentSource = ApplicationActivity.Section.FriendAlbums;
                break;
             }
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        // A limit of 2 keeps the other page alive off screen, so switching between the two tabs
        // doesn't destroy either child's view.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float v, int i1) {
            }

            public void onPageScrollStateChanged(int position) {
            }

            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Selecting the tab fires onTabSelected, which asks for the page already
                        // shown, so the two listeners don't call each other again.
                        tabLayout.getTabAt(position).select();
                        ApplicationActivity.currentSource = ApplicationActivity.Section.FriendVideo;
                        break;
                    case 1:
                        tabLayout.getTabAt(position).select();
                        ApplicationActivity.currentSource = ApplicationActivity.Section.FriendAlbums;
                        break;
                     case 2:
                         tabLayout.getTabAt(position).select();
                         break;
                }
                ApplicationActivity.updateMenuItems();
            }
        });

        // Cleared first so rebuilding this view doesn't add duplicate tabs.
        tabLayout.removeAllTabs();

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(activity.getString(R.string.video));
        // The flag is true only while the layout has no tabs, so only the first tab starts
        // selected; tab2 sees a count of 1.
        tabLayout.addTab(tab1, tabLayout.getTabCount() == 0);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(activity.getString(R.string.albums));
        tabLayout.addTab(tab2, tabLayout.getTabCount() == 0);

        Bundle args = this.getArguments();
        // The fragment must be created with arguments. There is no default, so a missing key gives
        // false and the children left from an earlier instance are reused.
        boolean create_new = args.getBoolean("create_new");

        // videoFragment and albumsFragment are static, so with false they must already have been
        // built by an earlier instance.
        if (create_new) {
            this.videoFragment = new FriendVideoFragment();
            this.albumsFragment = new AlbumsFragment();
        }
        // Each child reads create_new from this Bundle; false makes them skip clearing and
        // reloading their lists.
        this.videoFragment.setArguments(args);
        this.albumsFragment.setArguments(args);

        this.fragments = new Vector();
        this.fragments.add(this.videoFragment);
        this.fragments.add(this.albumsFragment);

        // List order sets the page indices: 0 is videos and 1 is albums, matching the switch cases
        // in both listeners.
        this.pagerAdapter = new TabPagerAdapter(ApplicationActivity.fragmentManager, this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(0);

        return view;
    }
}

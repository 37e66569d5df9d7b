/*
 * Hosts a two-page screen for one group, with videos first and albums second, and keeps a
 * TabLayout and a ViewPager in step. Selecting a tab moves the pager, and paging selects the tab.
 * Both paths set ApplicationActivity.currentSource to GroupVideo or GroupAlbums. The argument
 * bundle decides whether new child fragments are made: with create_new false, the static
 * videoFragment and albumsFragment from an earlier call are reused, so they must already exist.
 * The same bundle is then passed to both children, whose own create_new check decides whether they
 * reload.
 */
package app.groups.albums;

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

public class GroupFragment extends Fragment {
    /**
     * Static, so these child instances outlive this fragment and can be reused when create_new is
     * false.
     */
    public static GroupVideoFragment videoFragment;
    public static GroupAlbumsFragment albumsFragment;

    public List<Fragment> fragments;
    public FragmentPagerAdapter pagerAdapter;
    public static ViewPager viewPager;
    public static AppCompatActivity activity;
    public TabLayout tabLayout;


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_group, container, false);
        Log.i("VideoVKApp", "GroupFragment: onViewCreated");

        Context context = ApplicationActivity.context;
        activity = (AppCompatActivity) this.getActivity();
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only positions 0 and 1 have tabs; any other position does nothing.
                switch (tab.getPosition()) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        ApplicationActivity.currentSource = ApplicationActivity.Section.GroupVideo;
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        ApplicationActivity.currentSource = ApplicationActivity.Section.GroupAlbums;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // With a limit of 2, both pages stay alive, so switching tabs does not recreate a child or
        // rerun its load request.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // When the user tapped this tab it is already selected, so select()
                        // reaches the empty onTabReselected and the two listeners do not keep
                        // calling each other.
                        tabLayout.getTabAt(position).select();
                        ApplicationActivity.currentSource = ApplicationActivity.Section.GroupVideo;
                        break;
                    case 1:
                        tabLayout.getTabAt(position).select();
                        ApplicationActivity.currentSource = ApplicationActivity.Section.GroupAlbums;
                        break;
                    case 2:
                        tabLayout.getTabAt(position).select();
                        break;
                }
                // Runs on every page change so the menu matches the section just set.
                ApplicationActivity.updateMenuItems();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Clears any tabs before exactly two are added below.
        tabLayout.removeAllTabs();

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(activity.getString(R.string.video));
        // The second argument selects a tab only when it is the first one added: here the count is
        // 0, so Video starts selected, and for the Albums tab the count is already 1.
        tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
        tab = tabLayout.newTab();
        tab.setText(activity.getString(R.string.albums));
        tabLayout.addTab(tab, tabLayout.getTabCount() == 0);

        Bundle bundle = this.getArguments();
        // getArguments must be non-null; GroupsFragment always supplies a bundle with create_new
        // true.
        if (bundle.getBoolean("create_new")) {
            videoFragment = new GroupVideoFragment();
            albumsFragment = new GroupAlbumsFragment();
        }

        videoFragment.setArguments(bundle);
        albumsFragment.setArguments(bundle);

        fragments = new Vector<Fragment>();
        fragments.add(videoFragment);
        fragments.add(albumsFragment);
        // Fragment order matches tab positions: index 0 is the video page and index 1 is the
        // albums page.
        pagerAdapter = new TabPagerAdapter(ApplicationActivity.fragmentManager, fragments);

        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Always opens on the video page.
        viewPager.setCurrentItem(0);

        return rootView;
    }
}

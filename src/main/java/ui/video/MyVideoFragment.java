/*
 * Hosts a two-tab pager with the user's videos and video albums, keeping the tab, the page and
 * ApplicationActivity.currentSource in step. onCreateView wires a tab listener that moves the
 * pager and a page listener that selects the matching tab and refreshes the menu. It then adds the
 * two tabs and builds the pages. The create_new argument decides whether the pages are new
 * fragments or the ones kept in the static videoFragment and albumsFragment fields, and the same
 * argument is passed on to both pages.
 */
package ui.video;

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

public class MyVideoFragment extends Fragment {
    public FragmentPagerAdapter pagerAdapter;
    public List<Fragment> fragments;
    public static ViewPager viewPager;
    public TabLayout tabLayout;
    public static AppCompatActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_video, container, false);
        String tag = "VideoVKApp";
        Log.i(tag, "MyVideoFragment: onViewCreated");
        Context context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();
        viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout)view.findViewById(R.id.sliding_tabs);

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moving the pager fires onPageSelected below when the page changes, and that is
                // where updateMenuItems runs; this listener only records the section.
                int pos = tab.getPosition();
                switch (pos) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        ApplicationActivity.currentSource = ApplicationActivity.Section.MyVideo;
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        ApplicationActivity.currentSource = ApplicationActivity.Section.Albums;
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
        // Ограничиваем количество страниц, которые находятся вне зоны видимости, чтобы они оставались в памяти устройства.
        viewPager.setOffscreenPageLimit(2);

        // Переходим в соответствующую вкладку при просмотре страниц
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes. Positions 0 and 1 also set the
                // section, and the menu is refreshed whichever position arrives.
                switch (position) {
                    case 0:
                        tabLayout.getTabAt(position).select();
                        ApplicationActivity.currentSource = ApplicationActivity.Section.MyVideo;
                        break;
                    case 1:
                        tabLayout.getTabAt(position).select();
                        ApplicationActivity.currentSource = ApplicationActivity.Section.Albums;
                        break;
                    case 2:
                        tabLayout.getTabAt(position).select();
                        break;
                }
                ApplicationActivity.updateMenuItems();
            }
        });
        // Получаем вкладки
        tabLayout.removeAllTabs();
        TabLayout.Tab videoTab = tabLayout.newTab();
        videoTab.setText(activity.getString(com.dornemex.videovk.R.string.video));
        // getTabCount() == 0 is true only for the first tab added, so the video tab starts
        // selected and the albums tab does not.
        tabLayout.addTab(videoTab, tabLayout.getTabCount() == 0);
        TabLayout.Tab albumsTab = tabLayout.newTab();
        albumsTab.setText(activity.getString(com.dornemex.videovk.R.string.albums));
        tabLayout.addTab(albumsTab, tabLayout.getTabCount() == 0);

        Bundle bundle = getArguments();
        // There is no default here, so a missing key reads as false and the fragments already in
        // the static fields are reused. Those fragments must then exist from an earlier call.
        boolean createNewVideo = bundle.getBoolean("create_new");
        if (createNewVideo){
            videoFragment = new VideoFragment();
            albumsFragment = new AlbumsFragment();
        }
        // Both pages get this same bundle, so their own create_new checks agree with this one:
        // false makes VideoFragment and AlbumsFragment keep the lists they already loaded.
        videoFragment.setArguments(bundle);
        albumsFragment.setArguments(bundle);

        // Инициализируем вкладки
        this.fragments = new Vector<Fragment>();
        this.fragments.add(videoFragment);
        this.fragments.add(albumsFragment);
        //Устанавливаем страницы
        this.pagerAdapter  = new TabPagerAdapter(ApplicationActivity.fragmentManager, this.fragments);
        viewPager.setAdapter(this.pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // Starts on the video page, matching the tab selected above.
        viewPager.setCurrentItem(0);

        return view;
    }

    /**
     * Kept between views so that a later call with create_new false can reuse the same page
     * instances.
     */
    public static VideoFragment videoFragment;
    public static AlbumsFragment albumsFragment;
}

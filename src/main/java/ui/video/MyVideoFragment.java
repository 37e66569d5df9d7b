package ui.video;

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

import app.download.ui.adapter.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Vector;

/**
 * Host with two tabs, videos and albums, kept in step with a ViewPager.
 */
public class MyVideoFragment extends Fragment {
    public q pagerAdapter;
    public List<Fragment> fragments;
    public static ViewPager viewPager;
    public TabLayout tabLayout;
    public static i activity;

    @Override
    public View B(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_video, container, false);
        String tag = "VideoVKApp";
        Log.i(tag, "MyVideoFragment: onViewCreated");
        Context context = ApplicationActivity.context;
        activity = (i)f();
        viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout)view.findViewById(R.id.sliding_tabs);

        // Selecting a tab moves the pager and records the section; positions beyond 1 are ignored
        // here.
        TabLayout.d_2 tabSelectedListener = new TabLayout.d_2() {
            @Override
            public void c(TabLayout.g tab) {
                int pos = tab.d;
                switch (pos) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        ApplicationActivity.currentSection = ApplicationActivity.Section.MyVideo;
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        ApplicationActivity.currentSection = ApplicationActivity.Section.Albums;
                        break;
                }
            }

            @Override
            public void a(TabLayout.g tab) {

            }

            @Override
            public void b(TabLayout.g tab) {

            }
        };
        // The listener is a new object on every call, so this check only blocks adding the same
        // instance twice.
        if (!tabLayout.H.contains(tabSelectedListener)) {
            tabLayout.H.add(tabSelectedListener);
        }
        // Ограничиваем количество страниц, которые находятся вне зоны видимости, чтобы они оставались в памяти устройства.
        viewPager.setOffscreenPageLimit(2);

        // Переходим в соответствующую вкладку при просмотре страниц
        viewPager.b(new ViewPager.i() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int state) {
            }

            // Swiping selects the matching tab and updates the section; page 2 only selects its
            // tab, keeping the current section.
            @Override
            public void c(int position) {
                switch (position) {
                    case 0:
                        tabLayout.g(position).a();
                        ApplicationActivity.currentSection = ApplicationActivity.Section.MyVideo;
                        break;
                    case 1:
                        tabLayout.g(position).a();
                        ApplicationActivity.currentSection = ApplicationActivity.Section.Albums;
                        break;
                    case 2:
                        tabLayout.g(position).a();
                        break;
                }
                ApplicationActivity.updateSection();
            }
        });
        // Получаем вкладки
        tabLayout.j();
        TabLayout.g videoTab = tabLayout.h();
        videoTab.b(activity.getString(com.dornemex.videovk.R.string.video));
        tabLayout.a(videoTab, tabLayout.d.isEmpty());
        TabLayout.g albumsTab = tabLayout.h();
        albumsTab.b(activity.getString(com.dornemex.videovk.R.string.albums));
        tabLayout.a(albumsTab, tabLayout.d.isEmpty());

        Bundle bundle = i_3;
        // Without "create_new" the bundle gives false and the static fragments from before are
        // reused, so they must already exist or the next lines throw.
        boolean createNewVideo = bundle.getBoolean("create_new");
        if (createNewVideo){
            videoFragment = new VideoFragment();
            albumsFragment = new AlbumsFragment();
        }
        // Both children get the same bundle, so one "create_new" flag decides whether each
        // refetches.
        videoFragment.T(bundle);
        albumsFragment.T(bundle);

        // Инициализируем вкладки
        this.fragments = new Vector<Fragment>();
        this.fragments.add(videoFragment);
        this.fragments.add(albumsFragment);
        //Устанавливаем страницы
        this.pagerAdapter  = new TabPagerAdapter(ApplicationActivity.fragmentManager, this.fragments);
        viewPager.setAdapter(this.pagerAdapter);
        pagerAdapter.d();
        viewPager.setCurrentItem(0);

        return view;
    }

    public static VideoFragment videoFragment;
    public static AlbumsFragment albumsFragment;
}

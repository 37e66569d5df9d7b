/*
 * Exercises the signed-in home list of the user's own videos: its paging, its row menu, the albums
 * tab and back navigation, plus the duration formatter on its own. The paging test lowers the
 * static VideoLoader.pageSize to 2 so four videos arrive over two pages. The @After method sets it
 * back to 200, because a static field keeps its value into the tests that run later.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.VideoLoader;
import app.ui.albums.MyVideoAdapter;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import ui.video.AlbumsFragment;
import ui.video.AlbumsVideoFragment;
import ui.video.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void pageSize() {
        VideoLoader.pageSize = 200;
    }

    @Test
    public void myVideosPageAndAlbumsOpenTheirVideos() {
        // Set before startSignedIn so that the very first load already asks for pages of two.
        VideoLoader.pageSize = 2;
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        // The first page holds two videos; binding its last row brings the next two.
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        assertEquals("Sea at sunrise", VideoFragment.videoList.get(0).get("title"));
        assertEquals("02:05", VideoFragment.videoList.get(0).get("duration"));
        assertEquals("Old street", VideoFragment.videoList.get(3).get("title"));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        assertEquals(4, list.getCount());
        // Scrolled to the end, the last row asks for a third page, which is empty and ends the paging.
        list.setSelection(3);
        // The test takes loadingMore being set together with offset back at 0 as the sign that
        // paging has stopped; the size check after it proves the empty third page added nothing.
        AppTestSupport.waitFor(() -> MyVideoAdapter.loadingMore && VideoLoader.offset == 0);
        assertEquals(4, VideoFragment.videoList.size());

        // The row menu offers view, download and add to favourites here.
        list.setSelection(0);
        AppTestSupport.idle();
        // Scrolling back to row 0 and idling first makes child 0 the first video's row;
        // ShadowPopupMenu then hands back the last popup shown.
        list.getChildAt(0).findViewById(R.id.video_popup_menu_button).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertNotNull(menu.findItem(R.id.view_video));
        assertNotNull(menu.findItem(R.id.download));
        assertNotNull(menu.findItem(R.id.add_in_fave));
        // On the user's own videos the menu has no add and no remove-from-favourites entries; the
        // search and favourites screens check those entries.
        assertNull(menu.findItem(R.id.add));
        assertNull(menu.findItem(R.id.remove_from_fave));
        // selectedPosition records the row whose menu was opened, here row 0.
        assertEquals(0, ApplicationActivity.selectedPosition);

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(1).select();
        // currentSource changes as soon as the tab is selected, before the albums load, so this
        // check needs no wait.
        assertEquals(ApplicationActivity.Section.Albums, ApplicationActivity.currentSource);
        AppTestSupport.waitFor(() -> AlbumsFragment.albumsData.size() == 2);
        assertEquals("Nature", AlbumsFragment.albumsData.get(0).get("albumTextItem"));
        ListView albums = AlbumsFragment.albumsListView;
        // Opening the first album, Nature, fills albumVideoList with its two videos.
        albums.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> AlbumsVideoFragment.albumVideoList.size() == 2);
        assertEquals("Mountain road", AlbumsVideoFragment.albumVideoList.get(1).get("title"));
        assertEquals(ApplicationActivity.Section.AlbumsVideo, ApplicationActivity.currentSource);

        // Back shows the user's videos again on the Videos tab.
        activity.onBackPressed();
        AppTestSupport.idle();
        RecyclerView shown = activity.findViewById(R.id.my_recycler_view);
        assertTrue(shown.isShown());
        // Four rows again: the same list, including the second page, that was shown before the
        // albums tab.
        assertEquals(4, shown.getCount());
        assertTrue(shown.getChildCount() > 0);
    }

    @Test
    public void formatDurationBranches() {
        // An empty duration stays empty.
        assertEquals("", VideoLoader.formatDuration(""));
        assertEquals("00:09", VideoLoader.formatDuration("9"));
        // 610 seconds is 10 minutes and 10 seconds, giving "10:10" with no hours part.
        assertEquals("10:10", VideoLoader.formatDuration("610"));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds (3600 + 120 + 5), so an hours field is
        // added in front.
        assertEquals("01:02:05", VideoLoader.formatDuration("3725"));
    }
}

package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.download.VideoLoader;
import app.download.VideoLoader.VideoAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ui.video.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void player() {
        ApplicationActivity.useOtherPlayer = false;
    }

    @Test
    public void viewPlaysTheBestQualityInAnotherAppOrInTheOwnPlayer() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 0, R.id.view_video);
        Intent[] played = new Intent[1];
        // The array slot lets the polling lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        AppTestSupport.waitFor(() -> (played[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, played[0].getAction());
        assertEquals("video/*", played[0].getType());
        // Row 0 offers 240, 480 and 720, as the second test lists, and the intent carries the 720
        // address, the highest of them.
        assertEquals("https://vkvd.userapi.com/1_101.720.mp4", played[0].getDataString());

        AppTestSupport.openDrawerItem(activity, R.id.nav_settings);
        ListView settings = activity.findViewById(R.id.setingsListView);
        // Child 1 of the settings list holds the player checkbox; clicking it must set
        // useOtherPlayer to true.
        settings.getChildAt(1).findViewById(R.id.player_checkbox).performClick();
        assertTrue(ApplicationActivity.useOtherPlayer);

        AppTestSupport.openDrawerItem(activity, R.id.nav_my_video);
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 1, R.id.view_video);
        AppTestSupport.waitFor(() -> ApplicationActivity.videoPlaying);
        assertEquals(View.VISIBLE, ApplicationActivity.videoView.getVisibility());
        // Row 1 offers only 240 and 360, and the built-in player gets the 360 address.
        assertEquals("https://vkvd.userapi.com/1_102.360.mp4", shadowOf(ApplicationActivity.videoView).getVideoPath());
        assertEquals(View.GONE, ApplicationActivity.toolbar.getVisibility());
        // No outside activity may start while the built-in player is in use.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        // No idle is needed: back stops playback, hides videoView and shows the list and toolbar
        // again before these checks run.
        assertFalse(ApplicationActivity.videoPlaying);
        assertEquals(View.GONE, ApplicationActivity.videoView.getVisibility());
        assertEquals(View.VISIBLE, VideoFragment.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, ApplicationActivity.toolbar.getVisibility());
    }

    @Test
    public void eachPlayerPageShapeGivesItsQualitiesAndTheBlockedOnePlaysNothing() throws Exception {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        // Expected url_ keys for rows 0 to 3; the fourth row gets none.
        String[][] expected = {{"url_240", "url_480", "url_720"}, {"url_240", "url_360"}, {"url_360", "url_720"}, {}};
        for (int position = 0; position < 4; position++) {
            Map<String, String> row = VideoFragment.videoList.get(position);
            VideoLoader.resolveVkVideoUrls(position, false, null, row.get("title"), VideoAction.View);
            for (String quality : expected[position]) {
                // Each address begins with owner_id and id joined by an underscore; row 0 gives
                // 1_101, matching the address played in the first test.
                assertTrue(row.get(quality).startsWith("https://vkvd.userapi.com/" + row.get("owner_id") + "_" + row.get("id")));
            }
            // Counting every url_ key proves no quality beyond the expected ones was added to the
            // row.
            assertEquals(expected[position].length, row.keySet().stream().filter(k -> k.startsWith("url_")).count());
            // getNextStartedActivity removes what it returns, so each pass sees only its own row's
            // intent; a player starts only when at least one quality was found.
            assertEquals(expected[position].length > 0, shadowOf(activity).getNextStartedActivity() != null);
        }
        AppTestSupport.idle();
        // Only the fourth row, with no qualities, leaves this toast, and it is read after idle.
        assertEquals("Video is blocked", ShadowToast.getTextOfLatestToast());
    }
}

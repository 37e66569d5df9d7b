/*
 * Robolectric test of the main window: it starts the test server, gets an ApplicationActivity from
 * AppTestSupport.startSignedIn, then checks that the toolbar exists, the drawer's news item is
 * visible, the sliding tabs hold two tabs and the recycler list is shown.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainWindowHasToolbarDrawerAndMyVideos() throws Exception {
        AppTestSupport.startServer();
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        assertNotNull(activity.findViewById(R.id.toolbar));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_news).isVisible());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // The count is exact, so adding or removing a tab makes this test fail.
        assertEquals(2, tabs.getTabCount());
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Checked first so that a missing list fails as an assertion rather than as a
        // NullPointerException on the next line.
        assertNotNull(list);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}

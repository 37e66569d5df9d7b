/*
 * Checks the news feed and the favourites screen through the row menu. Viewing a news row must
 * start an ACTION_VIEW activity for that row's stream address. Removing a favourite must show a
 * toast, and reopening favourites must list one row fewer.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import c.e.a.g1.fragment.FaveVideoFragment;
import c.e.a.g1.fragment.NewsVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsAndFavouritesTest {
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void newsRowsPlayOnceTheirPlayerHasCome() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.openDrawerItem(activity, R.id.nav_news);
        // Three news rows are expected, with Anna's garden first.
        AppTestSupport.waitFor(() -> NewsVideoFragment.items.size() == 3);
        assertEquals("Anna's garden", NewsVideoFragment.items.get(0).get("title"));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);

        AppTestSupport.rowMenu(list, 0, R.id.view_video);
        Intent[] played = new Intent[1];
        // The one-slot array lets the lambda store the intent it polls for, since a lambda may
        // only capture effectively final locals; the wait ends on the first started activity.
        AppTestSupport.waitFor(() -> (played[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, played[0].getAction());
        assertEquals("https://vkvd.userapi.com/2_201.480.mp4", played[0].getDataString());
    }

    @Test
    public void favouritesListAndRemove() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.openDrawerItem(activity, R.id.nav_fave);
        AppTestSupport.waitFor(() -> FaveVideoFragment.items.size() == 2);
        assertEquals("Funny cat compilation", FaveVideoFragment.items.get(1).get("title"));

        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 0, R.id.remove_from_fave);
        // The toast text is the only sign the removal went through; the screen is read again only
        // after it appears.
        AppTestSupport.waitFor(() -> "Video was removed".equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.openDrawerItem(activity, R.id.nav_fave);
        // One row is left, and it is the row that was second before the first one was removed.
        AppTestSupport.waitFor(() -> FaveVideoFragment.items.size() == 1);
        assertEquals("Funny cat compilation", FaveVideoFragment.items.get(0).get("title"));
    }
}

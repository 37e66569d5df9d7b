/*
 * Runs a search from the home screen and follows it through the filter dialog, adding a result, an
 * empty result, a reset of paging and a query with "&". A query submitted through the static
 * searchView switches currentSource to SearchVideo and fills SearchVideoFragment.items. The HD
 * switch confirmed in the filter dialog narrows the next "cat" search from six rows to two. The
 * video added from the results shows up as the fifth row of My videos at the end.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import app.download.VideoLoader;

import c.e.a.g1.fragment.SearchVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ui.video.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void searchFilterNothingFoundAndAdd() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        // A query submitted on My videos opens the Search screen, and its rows show there.
        ApplicationActivity.searchView.setQuery("cat", true);
        AppTestSupport.waitFor(() -> SearchVideoFragment.items.size() == 6);
        assertEquals(ApplicationActivity.Section.SearchVideo, ApplicationActivity.currentSource);
        // The search settings item becomes visible once the search screen is shown.
        assertTrue(ApplicationActivity.searchSettingsMenuItem.isVisible());
        RecyclerView rows = activity.findViewById(R.id.my_recycler_view);
        assertTrue(rows.isShown());
        assertEquals(6, rows.getCount());
        assertEquals("Anna's cat", SearchVideoFragment.items.get(0).get("title"));

        // The filter dialog's HD choice goes into the next search.
        activity.onOptionsItemSelected(ApplicationActivity.searchSettingsMenuItem);
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Switch) filter.findViewById(R.id.switch_hd)).setChecked(true);
        // Confirming with the positive button stores the HD choice; the switch change alone is not
        // checked.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        ApplicationActivity.searchView.setQuery("cat", true);
        AppTestSupport.waitFor(() -> SearchVideoFragment.items.size() == 2);
        // A second idle and size check prove no further rows come in after the wait first saw two.
        AppTestSupport.idle();
        assertEquals(2, SearchVideoFragment.items.size());
        assertEquals("Funny cat compilation", SearchVideoFragment.items.get(1).get("title"));

        // Row 0 here, Anna's cat, is added to the user's videos; the last check of this test finds
        // it there.
        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 0, R.id.add);
        AppTestSupport.waitFor(() -> "Video was added".equals(ShadowToast.getTextOfLatestToast()));

        ApplicationActivity.searchView.setQuery("no such words", true);
        AppTestSupport.waitFor(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        // An empty answer leaves the list with zero rows, besides showing the toast.
        assertEquals(0, SearchVideoFragment.items.size());

        // A new query after a later page was asked for starts at the first result, and "&" stays in the query.
        VideoLoader.offset = VideoLoader.pageSize;
        ApplicationActivity.searchView.setQuery("sea & sky", true);
        AppTestSupport.waitFor(() -> !SearchVideoFragment.items.isEmpty());
        AppTestSupport.idle();
        assertEquals(1, SearchVideoFragment.items.size());
        assertEquals("Sea & sky", SearchVideoFragment.items.get(0).get("title"));

        AppTestSupport.openDrawerItem(activity, R.id.nav_my_video);
        // Five videos: the four from the start plus the one added from search, at index 4.
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 5);
        assertEquals("Anna's cat", VideoFragment.videoList.get(4).get("title"));
    }
}

/*
 * Robolectric tests of the captcha flow and of an HTTP error answer. Adding a video to favourites
 * from a row menu brings a captcha dialog; cancelling it must send nothing again, while typing an
 * answer and confirming must resend the call and add the video, which then appears as the third
 * favourite. A request to a path the server answers with an error status must end in the
 * connection toast.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.download.VkApiClient;

import c.e.a.g1.fragment.FaveVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import ui.video.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Waits until the newest dialog is showing with its captcha image visible, then returns that
     * dialog.
     */
    private static AlertDialog captchaDialog() {
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.captcha_image).getVisibility() == View.VISIBLE);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theCaptchaAnswerSendsTheRequestAgainAndCancelSendsNothing() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        // Four rows mean the My videos list has loaded, so its rows and their menus exist.
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);

        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 1, R.id.add_in_fave);
        AlertDialog cancelled = captchaDialog();
        assertEquals(View.GONE, cancelled.findViewById(R.id.captcha_progress).getVisibility());
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        // Sent again without an answer, the request would bring a new captcha dialog.
        long end = System.currentTimeMillis() + 1000;
        // Nothing is awaited but the clock: about a second of looping gives any resent request
        // time to arrive before the check.
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // assertSame proves no later dialog was created after the cancel.
        assertSame(cancelled, ShadowAlertDialog.getLatestAlertDialog());

        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 0, R.id.add_in_fave);
        AlertDialog dialog = captchaDialog();
        // A decoded bitmap in the image view shows the captcha picture was downloaded and set.
        assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.captcha_image)).getDrawable()).getBitmap());
        ((EditText) dialog.findViewById(R.id.captcha_input)).setText("kq3v");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> "Video was added".equals(ShadowToast.getTextOfLatestToast()));

        AppTestSupport.openDrawerItem(activity, R.id.nav_fave);
        AppTestSupport.waitFor(() -> FaveVideoFragment.items.size() == 3);
        AppTestSupport.idle();
        assertEquals(3, FaveVideoFragment.items.size());
        // Index 2, the last of the three favourites, is the video just added.
        assertEquals("Sea at sunrise", FaveVideoFragment.items.get(2).get("title"));
    }

    @Test
    public void aRequestTheServerAnswersWithAnErrorStatusShowsTheConnectionMessage() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        Map<String, String> request = new HashMap<>();
        // The map carries only a url and no parameters entry; the server answers this path with an
        // error status, which the client must report as a connection problem.
        request.put("url", "https://api.vk.com/missing");
        new VkApiClient().sendRequest(request, VkApiClient.RequestType.FAVE_REQUEST, activity, null);
        AppTestSupport.waitFor(() -> "Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Follows sign-in through the LoginActivity WebView, the later start that skips the login page,
 * and sign-out from settings. The WebView client gets a redirect carrying the token and must start
 * ApplicationActivity and finish the login screen. A second LoginActivity then has no WebView and
 * starts ApplicationActivity straight away; the test builds that activity from the same intent.
 * Clicking the account row in settings finishes the activity and clears VkApiClient.accessToken,
 * so the next login start shows the authorize page again.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.download.VkApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void signInThenStartSignedInThenSignOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = login.webView;
        // The first start loads the OAuth authorize page and asks for a token in the answer.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("response_type=token"));

        // Feeding the redirect straight to shouldOverrideUrlLoading stands for the page finishing
        // the login; the token and user_id travel after the "#".
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://oauth.vk.com/blank.html#access_token=" + AppTestSupport.TOKEN + "&expires_in=0&user_id=1");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ApplicationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        LoginActivity secondStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a token kept from the step above, the second start builds no WebView at all.
        assertNull(secondStart.webView);
        ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class,
                shadowOf(secondStart).getNextStartedActivity()).setup().get();
        TextView name = activity.findViewById(R.id.nav_textView);
        // The drawer header fills in the user's name only after a load, so the test waits for it.
        AppTestSupport.waitFor(() -> name.getText().toString().equals("Ivan Petrov"));

        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        AppTestSupport.idle();
        ListView settings = activity.findViewById(R.id.setingsListView);
        // Row 3 of the settings list is the account row, and it shows the same name.
        assertEquals("Ivan Petrov", ((java.util.Map<?, ?>) settings.getAdapter().getItem(3)).get("secondTextView"));
        settings.performItemClick(null, 3, 3);
        assertTrue(activity.isFinishing());
        // Signing out clears the static token, which is why the next login start falls back to the
        // authorize page.
        assertNull(VkApiClient.accessToken);
        LoginActivity afterSignOut = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(shadowOf(afterSignOut.webView).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?"));
    }
}

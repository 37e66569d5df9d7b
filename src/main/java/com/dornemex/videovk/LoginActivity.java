/*
 * Launcher that either restores a saved access token and user id into VkApiClient and opens
 * ApplicationActivity, or shows VK's OAuth page in a WebView and waits for its redirect. The
 * redirect's fragment carries the token, which is saved to the "Preferences" file before the main
 * screen starts; signOut clears it along with the WebView cookies. context and preferences are
 * static and set in onCreate, so signOut relies on an instance having been created.
 */
package com.dornemex.videovk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.download.VkApiClient;
import app.util.UrlQueryParser;

import java.util.Map;

/**
 * The launcher: signs in to VK through the OAuth page in a WebView, or goes straight on with the
 * token saved before.
 */
public class LoginActivity extends Activity {
    public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

    public static Context context;
    public static SharedPreferences preferences;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        // Only the token's presence is checked; a saved token skips the WebView entirely, and
        // finish in openApplication keeps this screen off the back stack.
        if (preferences.contains("access_token")) {
            VkApiClient.accessToken = preferences.getString("access_token", null);
            VkApiClient.currentUserId = preferences.getString("user_id", null);
            openApplication();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The token comes back after '#', so a fragment such as access_token=t&user_id=1
                // parses into a map with those two keys.
                if (url.startsWith(REDIRECT_URL) && url.contains("#")) {
                    Map<String, String> answer = UrlQueryParser.parse(url.substring(url.indexOf('#') + 1));
                    if (answer.containsKey("access_token")) {
                        preferences.edit().putString("access_token", answer.get("access_token"))
                                .putString("user_id", answer.get("user_id")).apply();
                        VkApiClient.accessToken = answer.get("access_token");
                        VkApiClient.currentUserId = answer.get("user_id");
                        openApplication();
                    }
                    // A redirect is consumed even when it carries no token, so the blank page is
                    // never loaded and this screen stays open.
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl("https://oauth.vk.com/authorize?client_id=" + getString(R.string.vk_client_id)
                + "&display=mobile&redirect_uri=" + REDIRECT_URL
                + "&scope=video,friends,groups,wall,stories,offline&response_type=token&v=" + VkApiClient.apiVersion);
    }

    private void openApplication() {
        startActivity(new Intent(this, ApplicationActivity.class));
        finish();
    }

    /**
     * Forgets the saved token and the WebView's cookies, so the next start shows the sign-in page.
     */
    public static void signOut() {
        preferences.edit().remove("access_token").remove("user_id").apply();
        CookieManager.getInstance().removeAllCookies(null);
        VkApiClient.accessToken = null;
        VkApiClient.currentUserId = null;
    }
}

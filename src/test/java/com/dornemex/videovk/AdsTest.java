/*
 * Robolectric test of the ad-removal purchase: a signed-in start shows the banner and the drawer's
 * disable-ads item, and opening that item alone changes neither. A purchase added through
 * BillingClient hides both and sets the "Purchased" preference, a fresh activity reads that flag
 * and starts without ads, and the consume button clears it.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Runs before each test, so the server's data is reset between tests.
     */
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    private static boolean disableAdsItemVisible(ApplicationActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_disable_advertise).isVisible();
    }

    @Test
    public void unpaidKeepsTheAdsAndAPurchaseRemovesThemUntilConsumed() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        View banner = activity.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(activity.skuDetailsMap.containsKey("video.vk.ads"));
        AppTestSupport.openDrawerItem(activity, R.id.nav_disable_advertise);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(disableAdsItemVisible(activity));

        // The checks follow without idling the looper, so the purchase must reach the activity
        // before addTestPurchase returns.
        BillingClient.addTestPurchase(new Purchase("video.vk.ads", "purchase-token-1"));
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(disableAdsItemVisible(activity));
        assertTrue(ApplicationActivity.preferences.getBoolean("Purchased", false));

        ApplicationActivity next = AppTestSupport.startSignedIn();
        assertEquals(View.GONE, next.findViewById(R.id.ad_view).getVisibility());
        assertFalse(disableAdsItemVisible(next));

        next.findViewById(R.id.button_consume).performClick();
        // With a default of true this passes only when false is stored, not when the key is
        // removed.
        assertFalse(ApplicationActivity.preferences.getBoolean("Purchased", true));
    }
}

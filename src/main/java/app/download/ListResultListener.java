/*
 * Passes each SKU details response unchanged to the activity's onPurchasesUpdated, so
 * product-detail lists reach the same handler that the activity uses for purchase updates.
 */
package app.download;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.dornemex.videovk.ApplicationActivity;

import java.util.List;

public final class ListResultListener implements SkuDetailsResponseListener {
    public final ApplicationActivity activity;

    public ListResultListener(ApplicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult e, List list) {
        activity.onPurchasesUpdated(e, list);
    }
}

package app.download;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import com.dornemex.videovk.ApplicationActivity;

public class ActivityEventListener implements BillingClientStateListener {

    public final ApplicationActivity activity;

    public ActivityEventListener(ApplicationActivity activity) {
        this.activity = activity;
    }

    /**
     * Only a result whose code field equals zero triggers queryPurchases; every other code is ignored
     * without any callback.
     */
    @Override
    public void onBillingSetupFinished(BillingResult e) {
        if (e.getResponseCode() == 0) {
            ApplicationActivity.queryPurchases(activity);
        }
    }
}

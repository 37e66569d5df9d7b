/*
 * One shared billing consume listener, reachable through instance. The private constructor keeps
 * it the only object. It passes each result and its purchase token string straight to
 * ApplicationActivity.onConsumeResponse.
 */
package app.download;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import com.dornemex.videovk.ApplicationActivity;

// Передает ответ в ApplicationActivity
public final class ActivityErrorForwarder implements ConsumeResponseListener {

		public final static ActivityErrorForwarder instance = new ActivityErrorForwarder();

	   private ActivityErrorForwarder() {}

		@Override
		public final void onConsumeResponse(BillingResult billingFlowParams, String som) { ApplicationActivity.onConsumeResponse(billingFlowParams, som); }
}

package app.download;

import c.a.a.a.e_2;
import c.a.a.a.g;

import com.dornemex.videovk.ApplicationActivity;

// Передает ответ в ApplicationActivity
public final class ActivityErrorForwarder implements g {

		/**
		 * A single stateless instance. It forwards both arguments unchanged and keeps no state.
		 */
		public final static ActivityErrorForwarder instance = new ActivityErrorForwarder();

	   private ActivityErrorForwarder() {}

		@Override
		public final void a(e_2 billingFlowParams, String som) { ApplicationActivity.onConsumeResponse(billingFlowParams, som); }
}

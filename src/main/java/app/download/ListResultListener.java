package app.download;

import c.a.a.a.e_2;
import c.a.a.a.k;

import com.dornemex.videovk.ApplicationActivity;

import java.util.List;

public final class ListResultListener implements k {
    public final ApplicationActivity activity;

    public ListResultListener(ApplicationActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards the result and list unchanged to the activity, which stays the single handler for
     * these results.
     */
    @Override
    public final void a(e_2 e, List list) {
        activity.onListResult(e, list);
    }
}

package app.download;

import c.a.a.a.c_2;
import c.a.a.a.e_2;

import com.dornemex.videovk.ApplicationActivity;

public class ActivityEventListener implements c_2 {

    public final ApplicationActivity activity;

    public ActivityEventListener(ApplicationActivity activity) {
        this.activity = activity;
    }

    /**
     * Only a result whose code field equals zero triggers onResultOk; every other code is ignored
     * without any callback.
     */
    @Override
    public void a(e_2 e) {
        if (e.a == 0) {
            ApplicationActivity.onResultOk(activity);
        }
    }
}

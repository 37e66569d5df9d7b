// Stand-in for androidx.appcompat ActionBarDrawerToggle: ties the action bar's home button to a DrawerLayout.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final int openDescription, closeDescription;
    private boolean indicatorEnabled = true;
    private boolean open;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        this.activity = activity;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /**
     * This stub only sets the home button's description from the listener-tracked state, while
     * androidx also draws the drawer icon.
     */
    public void syncState() {
        if (activity.getActionBar() != null && indicatorEnabled) {
            activity.getActionBar().setHomeActionContentDescription(open ? closeDescription : openDescription);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        syncState();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        open = true;
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        open = false;
        syncState();
    }
}

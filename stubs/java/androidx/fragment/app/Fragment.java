// Stand-in for androidx Fragment: the platform Fragment, run by the activity's platform FragmentManager.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}

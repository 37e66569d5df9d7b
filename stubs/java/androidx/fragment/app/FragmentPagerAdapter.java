// Stand-in for androidx FragmentPagerAdapter: adds each page's fragment to the ViewPager through the FragmentManager.
package androidx.fragment.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // Adds a new fragment each time; the library reattaches a tagged one.
        fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
        return fragment;
    }

    /** The pages are built when the ViewPager is first laid out; a fixed list has nothing to redo. */
    public void notifyDataSetChanged() {
    }
}

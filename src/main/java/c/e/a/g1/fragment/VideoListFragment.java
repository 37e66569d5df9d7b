/*
 * Holds only public static video lists and RecyclerView state, shared by every instance; it
 * overrides no lifecycle method and defines no view creation.
 */
package c.e.a.g1.fragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class VideoListFragment extends Fragment {
    public static RecyclerView recyclerView;
    public static RecyclerView.Adapter adapter;
    public static ArrayList<Map<String,String>> items = new ArrayList<>();
    public static ArrayList<Map<String,String>> otherItems = new ArrayList<>();
}

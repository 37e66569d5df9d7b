// Stand-in for androidx ListFragment: shows its adapter in the @android:id/list of the view its subclass inflates.
package androidx.fragment.app;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {
    private ListAdapter adapter;
    private ListView list;
    private View listRoot;

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    /**
     * This wires the list to the adapter only when called, not when the view is created as in
     * androidx.
     */
    public ListView getListView() {
        if (listRoot != getView()) {
            listRoot = getView();
            list = listRoot.findViewById(android.R.id.list);
            list.setEmptyView(listRoot.findViewById(android.R.id.empty));
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, view, position, id) -> onListItemClick(list, view, position, id));
        }
        return list;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}

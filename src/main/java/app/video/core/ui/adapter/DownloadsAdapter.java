/*
 * SimpleAdapter for download rows that, after the default binding, shows the row's delete button
 * only when its item's status is "active".
 */
package app.video.core.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.dornemex.videovk.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the downloads screen: the file's name, and a delete button on a running download.
 */
public class DownloadsAdapter extends SimpleAdapter {
    private final List<? extends Map<String, ?>> items;

    public DownloadsAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Visibility is set both ways on every bind because row views are reused; a null or other
        // status hides the button, and calling equals on the literal needs no null check.
        view.findViewById(R.id.del_btn).setVisibility(
                "active".equals(items.get(position).get("status")) ? View.VISIBLE : View.GONE);
        return view;
    }
}

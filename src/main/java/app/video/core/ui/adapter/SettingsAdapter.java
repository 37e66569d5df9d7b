/*
 * SimpleAdapter for settings rows that shows a check box only on row 1 and ticks it from the saved
 * USE_OTHER_PLAYER preference.
 */
package app.video.core.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import com.dornemex.videovk.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the settings screen; the player row (1) carries the check box of the saved
 * USE_OTHER_PLAYER setting.
 */
public class SettingsAdapter extends SimpleAdapter {
    private final Context context;

    public SettingsAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CheckBox checkBox = view.findViewById(R.id.player_checkbox);
        // Set on every bind since convert views are reused, so a view that was row 1 hides its box
        // again when shown at another position.
        checkBox.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        // Read from the "Preferences" file on each bind, so the box follows the stored value; it
        // is unticked when the key was never saved.
        checkBox.setChecked(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .getBoolean("USE_OTHER_PLAYER", false));
        return view;
    }
}

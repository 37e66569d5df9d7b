/*
 * Builds friend rows for a list, inflating each row once and keeping its thumbnail, title and
 * subtitle views in a holder stored in the row's tag. Content is read from
 * FriendsFragment.friendsData at the row's position rather than from the adapter's data list.
 * SimpleAdapter's own binding is never called.
 */
package app.ui.stories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ui.friends.FriendsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Map;

public class StoryAdapter extends SimpleAdapter {
    /**
     * Static, so each new adapter replaces it for all instances, and rows inflate with the latest
     * one.
     */
    public static Context context;

    public static class StoryHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView thumbnail;
    }

    public StoryAdapter(Context context, List<? extends Map<String, ?>> data, int resId, String[] from, int[] to) {
        super(context, data, resId, from, to);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stories_layout_item, null, true);
            viewHolder = new StoryHolder();
            viewHolder.thumbnail = convertView.findViewById(R.id.friendsImageView);

            viewHolder.title = convertView.findViewById(R.id.friendsTextItem);
            viewHolder.subtitle = convertView.findViewById(R.id.friendsTextSubItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoryHolder) convertView.getTag();
        }

        ApplicationActivity.imageLoader.loadImage(
                new StringBuilder().append("").append(
                        FriendsFragment.friendsData.get(position).get("photo_100")
                ).toString(),
                viewHolder.thumbnail, true);

        StringBuilder sb = new StringBuilder();
        sb.append("");

        // An entry with a "title" key shows that value, even when it is null, which the builder
        // writes as "null". Other entries show first and last name joined by a space.
        if (FriendsFragment.friendsData.get(position).containsKey("title")) {
            sb.append(FriendsFragment.friendsData.get(position).get("title"));
            viewHolder.title.setText(sb.toString());
        } else viewHolder.title.setText(
                FriendsFragment.friendsData.get(position).get("first_name") + " "
                        + FriendsFragment.friendsData.get(position).get("last_name"));

        // Cleared on each bind so a recycled row never keeps earlier text.
        viewHolder.subtitle.setText("");

        return convertView;


    }
}

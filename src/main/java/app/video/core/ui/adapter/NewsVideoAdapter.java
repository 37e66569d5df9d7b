package app.video.core.ui.adapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Video rows of the news feed; the feed's request takes 100 posts at once, so it does not page.
 */
public class NewsVideoAdapter extends VideoListAdapter {
    /**
     * Adds nothing to VideoListAdapter.
     */
    public NewsVideoAdapter(ArrayList<Map<String, String>> items) {
        super(items);
    }
}

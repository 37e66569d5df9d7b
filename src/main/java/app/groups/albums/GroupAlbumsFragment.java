/*
 * Lists the video albums of the group chosen in GroupsFragment and opens the videos of a tapped
 * album. The list is backed by the static albums list. On view creation, unless the arguments set
 * create_new to false, the list is cleared and a GROUP_ALBUMS_REQUEST is sent for the selected
 * group. A tap records selectedAlbum, switches the section and replaces the main frame with
 * GroupAlbumsVideoFragment, which looks up albums.get(selectedAlbum).
 */
package app.groups.albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.fragment.app.FragmentManager;

import app.download.VkApiClient;
import app.ui.groups.adapter.GroupAlbumsAdapter;
import app.groups.GroupsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupAlbumsFragment extends ListFragment {

    public static GroupAlbumsAdapter albumsAdapter;
    public static ArrayList<Map<String, Object>> albums = new ArrayList<Map<String, Object>>();

    static {
        new HashMap<String, Object>();
    }

    public final int[] toViewIds = {R.id.albumTextItem, R.id.albumImageView};
    public static String[] fromNames = new String[]{"textItem", "textSubItem", "groupsImageView"};
    public static ListView albumsListView;
    /**
     * Index into albums of the last tapped row; GroupAlbumsVideoFragment reads it to pick the
     * album id.
     */
    public static int selectedAlbum = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_group_albums, container, false);
        albumsAdapter = new GroupAlbumsAdapter(getActivity(), albums, R.layout.group_albums_layout_item, fromNames, toViewIds);
        setListAdapter(albumsAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        GroupAlbumsFragment.albumsListView = this.getListView();
        ((TextView) this.getListView().getEmptyView()).setText(getResources().getString(R.string.message));
        // The bundle comes from GroupFragment. The default of true means a missing key still
        // reloads, while an explicit false keeps the albums already in the list.
        if (this.getArguments().getBoolean("create_new", true)) {
            GroupAlbumsFragment.albums.clear();
            VkApiClient vkApiClient = new VkApiClient();
            // VK community owner ids are negative, so a group whose id is 123 is requested as
            // "-123".
            Map<String, String> requestParams = vkApiClient.buildAlbumsRequest("-" + GroupsFragment.groups.get(GroupsFragment.selectedPosition).get("id"));
            vkApiClient.sendRequest(requestParams, VkApiClient.RequestType.GROUP_ALBUMS_REQUEST, ApplicationActivity.context, null);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Must be set before the replacement because the new fragment uses it in onViewCreated.
        GroupAlbumsFragment.selectedAlbum = position;

        ApplicationActivity.currentSource = ApplicationActivity.Section.GroupAlbumsVideo;
        ApplicationActivity.updateMenuItems();

        FragmentManager fragmentManager = ApplicationActivity.activity.getSupportFragmentManager();
        ApplicationActivity.fragmentTransaction = fragmentManager.beginTransaction();

        ApplicationActivity.fragmentTransaction.replace(R.id.main_frame_layout, new GroupAlbumsVideoFragment());

        ApplicationActivity.fragmentTransaction.commit();
    }
}

/*
 * Lists the current user's video albums and opens the videos of the album tapped. It is one page
 * of MyVideoFragment's pager. onViewCreated refetches albumsData through VkApiClient only when the
 * arguments ask for a fresh load, so a recreated view keeps the albums already fetched. A click
 * records the row in selectedAlbumIndex and swaps the main frame to AlbumsVideoFragment, which
 * reads that index to find the album id.
 */
package ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.fragment.app.FragmentManager;

import app.download.VkApiClient;
import app.ui.albums.AlbumAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumsFragment extends ListFragment {

    /**
     * Shared album rows; AlbumsVideoFragment expects each row to hold an Integer under "id".
     */
    public static ArrayList<Map<String, Object>> albumsData = new ArrayList<>();
    private static HashMap<String, String> nameMap = new HashMap<>();
    public static int selectedAlbumIndex;
    /**
     * Keys the adapter reads from each row, matched by position to toViewIds.
     */
    public static String[] fromKeys = new String[]{"textItem", "textSubItem", "groupsImageView"};

    public static AlbumAdapter albumsAdapter;
    public static ListView albumsListView;
    public final int[] toViewIds = new int[]{R.id.albumTextItem, R.id.albumImageView};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_albums, container, false);

        albumsAdapter = new AlbumAdapter(getActivity(),
                albumsData , R.layout.albums_layout_item, fromKeys, toViewIds);
        // создаем адаптер и настраиваем список
        setListAdapter(albumsAdapter);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // AlbumsVideoFragment gets no arguments and finds the album only through this static
        // index, so the index is set before the transaction commits.
        selectedAlbumIndex = position;
        // currentSource is set first so that updateMenuItems sees the new section.
        ApplicationActivity.currentSource = ApplicationActivity.Section.AlbumsVideo;
        ApplicationActivity.updateMenuItems();
        AlbumsVideoFragment fragment = new AlbumsVideoFragment();
        FragmentManager fragmentManager = ApplicationActivity.activity.getSupportFragmentManager();
        ApplicationActivity.fragmentTransaction = fragmentManager.beginTransaction();
        ApplicationActivity.fragmentTransaction.replace(R.id.main_frame_layout, fragment);
        ApplicationActivity.fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        albumsListView = getListView();
        // The layout must supply a list empty view that is a TextView, or this cast fails.
        TextView tv = (TextView) getListView().getEmptyView();
        tv.setText(getResources().getString(R.string.message));
        Bundle bundle = getArguments();
        // A missing key counts as true. MyVideoFragment passes its own bundle, so create_new false
        // there keeps the albums already in albumsData instead of clearing and refetching them.
        boolean createNewGroups = bundle.getBoolean("create_new", true);
        if (createNewGroups){
            albumsData.clear();
            VkApiClient vkApiClient = new VkApiClient();
            vkApiClient.sendRequest(vkApiClient.buildAlbumsRequest(VkApiClient.currentUserId),
                    VkApiClient.RequestType.ALBUMS_REQUEST, ApplicationActivity.context, null);
        }
    }

}

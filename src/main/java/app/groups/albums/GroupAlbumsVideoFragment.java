/*
 * Shows the videos of one group album in a RecyclerView and always starts from an empty list at
 * offset 0 when its view is created. The adapter wraps the static videos list. onViewCreated
 * resets videos, loadedVideos, the shared VideoLoader offset and the adapter's loading flag, then
 * requests the first page. The group comes from GroupsFragment.selectedPosition and the album from
 * GroupAlbumsFragment.selectedAlbum, so both must point at loaded entries.
 */
package app.groups.albums;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.download.VkApiClient;
import app.download.VideoLoader;
import app.ui.groups.adapter.GroupAlbumVideosAdapter;
import app.groups.GroupsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupAlbumsVideoFragment extends Fragment {
    public static ArrayList<Map<String, String>> videos = new ArrayList<Map<String, String>>();
    public static ArrayList<Map<String, String>> loadedVideos = new ArrayList<Map<String, String>>();

    static {
        new HashMap<String, String>();
    }

    public static AppCompatActivity activity;
    public static Context context;
    /**
     * Static view and adapter references are replaced each time onCreateView runs.
     */
    public static RecyclerView albumsRecyclerView;
    public static RecyclerView.Adapter albumsAdapter;


    public GroupAlbumsVideoFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_group_albums_video, container, false);
        // onViewCreated runs after onCreateView and passes this context to sendRequest, so it must
        // be assigned here first.
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) this.getActivity();
        albumsRecyclerView = rootView.findViewById(R.id.albums_my_recycler_view);
        albumsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        albumsRecyclerView.setLayoutManager(mLayoutManager);
        albumsAdapter = new GroupAlbumVideosAdapter(videos);
        albumsRecyclerView.setAdapter(albumsAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        Log.i("VideoVKApp", "GroupAlbumsVideoFragment: onViewCreated");

        GroupAlbumsVideoFragment.videos.clear();
        GroupAlbumsVideoFragment.loadedVideos.clear();
        // The offset is static and is also reset by GroupVideoFragment; zeroing it here stops
        // paging from continuing where another list left off.
        VideoLoader.offset = 0;
        GroupAlbumVideosAdapter.loading = false;

        VkApiClient vkApiClient = new VkApiClient();
        // The album id is cast to Integer, so the albums map must store it with that type; the
        // offset is 0 after the reset above.
        Map<String, String> requestParams = vkApiClient.buildVideosRequest("-" + GroupsFragment.groups.get(GroupsFragment.selectedPosition).get("id"), (Integer) GroupAlbumsFragment.albums.get(GroupAlbumsFragment.selectedAlbum).get("id"), VideoLoader.offset);
        vkApiClient.sendRequest(requestParams, VkApiClient.RequestType.GROUP_ALBUMS_VIDEO_REQUEST, GroupAlbumsVideoFragment.context, null);
    }
}

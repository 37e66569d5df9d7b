/*
 * Shows the videos of the album picked in AlbumsFragment in a vertical RecyclerView. Unlike the
 * other list screens here, it takes no arguments and reloads each time its view is created. It
 * clears its static lists, resets the shared paging state and requests that album's videos for the
 * current user, starting at offset 0.
 */
package ui.video;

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
import app.ui.albums.AlbumVideoAdapter;
import app.ui.albums.MyVideoAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumsVideoFragment extends Fragment {

    /**
     * The list the adapter is built over; it is refilled from empty on every onViewCreated.
     */
    public static ArrayList<Map<String, String>> albumVideoList = new ArrayList<>();
    public static ArrayList<Map<String, String>> loadedVideoList = new ArrayList<>();
    private static HashMap<String, String> groupAlbumsMap = new HashMap<>();

    public static Context context;
    public static AppCompatActivity activity;
    public static RecyclerView recyclerView;
    public static RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums_video, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();

        recyclerView = view.findViewById(R.id.albums_my_recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        adapter = new AlbumVideoAdapter(albumVideoList);

        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("VideoVKApp", "AlbumsVideoFragment: onViewCreated");
        albumVideoList.clear();
        loadedVideoList.clear();
        // VideoLoader.offset is shared by the video lists, so it goes back to 0 before this album
        // is requested.
        VideoLoader.offset = 0;
        MyVideoAdapter.loadingMore = false;
        VkApiClient vkApiClient = new VkApiClient();
        // The album id is cast straight from albumsData, so each album row must store "id" as an
        // Integer, and selectedAlbumIndex must point into albumsData. The last argument, 0,
        // matches the offset reset above.
        vkApiClient.sendRequest(vkApiClient.buildVideosRequest(VkApiClient.currentUserId,
                (Integer) AlbumsFragment.albumsData.get(AlbumsFragment.selectedAlbumIndex).get("id"),
                0), VkApiClient.RequestType.ALBUMS_VIDEO_REQUEST, context, null);
    }
}

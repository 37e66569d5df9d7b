/*
 * Shows the videos of one album from the chosen friend in a vertical RecyclerView. onCreateView
 * binds a FriendAlbumVideosAdapter to the static videoItems list. onViewCreated resets that list,
 * pendingItems, the shared VideoLoader offset and the adapter's loading flag before sending the
 * first request. The owner id comes from FriendsFragment and the album id from AlbumsFragment,
 * each at its stored selectedPosition.
 */
package app.friends.ui.albums;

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

import app.download.VideoLoader;
import app.download.VkApiClient;

import app.friends.ui.FriendsFragment;

import app.ui.friends.adapter.FriendAlbumVideosAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class FriendAlbumsVideoFragment extends Fragment {

    public static Context context;
    public static AppCompatActivity activity;
    public static RecyclerView mRecyclerView;
    public static RecyclerView.Adapter mAdapter;

    public static ArrayList<Map<String, String>> videoItems = new ArrayList<>();
    public static ArrayList<Map<String, String>> pendingItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_albums_video, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();
        mRecyclerView = view.findViewById(R.id.albums_my_recycler_view);
        // Tells RecyclerView that its own size doesn't change with the adapter's contents, so it
        // can skip re-measuring on updates.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FriendAlbumVideosAdapter(videoItems);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("VideoVKApp", "FriendAlbumsVideoFragment: onViewCreated");
        // Unlike the other list fragments there is no create_new check, so each view creation
        // empties both lists and reloads.
        videoItems.clear();
        pendingItems.clear();

        // VideoLoader.offset is static and FriendVideoFragment resets it too, so paging starts
        // from 0 for this album.
        VideoLoader.offset = 0;
        FriendAlbumVideosAdapter.loading = false;

        VkApiClient vkApi = new VkApiClient();
        // The album id is cast to Integer, so albumsData must hold it as an Integer; the friend id
        // is passed through String.valueOf.
        vkApi.sendRequest(vkApi.buildVideosRequest(String.valueOf(FriendsFragment.friendsData.get(FriendsFragment.selectedPosition).get("id")),
                        (Integer) AlbumsFragment.albumsData.get(AlbumsFragment.selectedPosition).get("id"), 0),
                VkApiClient.RequestType.FRIEND_ALBUMS_VIDEO_REQUEST, context, null);
    }
}

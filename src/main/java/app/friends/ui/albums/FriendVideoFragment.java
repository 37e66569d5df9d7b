/*
 * Shows the chosen friend's videos in a vertical RecyclerView backed by the static videoList.
 * onCreateView builds the list view and its adapter. When create_new is true or absent,
 * onViewCreated clears both lists, resets the shared VideoLoader offset and FriendVideosAdapter's
 * loading flag, then requests the first page for the friend at FriendsFragment.selectedPosition.
 * With false the static lists keep their earlier rows, and the new adapter shows them without a
 * request.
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

import app.ui.friends.adapter.FriendVideosAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class FriendVideoFragment extends Fragment {

    public static AppCompatActivity activity;
    public static Context context;
    public static RecyclerView mRecyclerView;
    public static RecyclerView.Adapter mAdapter;

    /**
     * Static, so rows outlive this fragment's view; each new adapter is bound to this same list
     * object.
     */
    public static ArrayList<Map<String, String>> videoList = new ArrayList<>();
    public static ArrayList<Map<String, String>> pendingList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_video, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new FriendVideosAdapter(videoList);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("VideoVKApp", "GroupVideoFragment: onViewCreated");
        Bundle args = this.getArguments();
        // Defaults to true, so a Bundle without the key still triggers a fresh load.
        boolean create_new = args.getBoolean("create_new", true);

        if (create_new) {
            videoList.clear();
            pendingList.clear();

            // The offset is shared with FriendAlbumsVideoFragment, so it is reset here and paging
            // for this friend starts from 0.
            VideoLoader.offset = 0;
            // Reset together with the offset so paging state from an earlier list doesn't carry
            // over.
            FriendVideosAdapter.loading = false;

            VkApiClient vkApi = new VkApiClient();

            // The friend id is read from the shared friends list at the index stored by the friend
            // click.
            vkApi.sendRequest(vkApi.buildVideoPageRequest(String.valueOf(
                            FriendsFragment.friendsData.get(
                                    FriendsFragment.selectedPosition).get("id")), 0),
                    VkApiClient.RequestType.FRIEND_VIDEO_REQUEST, context, null);
        }
    }
}

/*
 * Shows one friend's stories in a vertical RecyclerView and fetches them when opened fresh.
 * onCreateView builds the adapter over the static albumStoriesList. When the arguments ask for a
 * new load, onViewCreated clears the shared lists and paging state, then asks VkApiClient for the
 * stories of the friend chosen in FriendsFragment. The lists, view and adapter are static, so they
 * outlive this fragment and can be reached without an instance.
 */
package ui.friends;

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
import app.ui.stories.StoryVideoAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoriesVideoFragment extends Fragment {
    /**
     * The list the adapter is built over; loadedStoriesList is cleared alongside it on each fresh
     * load.
     */
    public static ArrayList<Map<String, String>> albumStoriesList = new ArrayList<>();
    public static ArrayList<Map<String, String>> loadedStoriesList = new ArrayList<>();
    private static HashMap<String, String> storiesAlbumsMap = new HashMap<>();

    public static Context context;
    public static AppCompatActivity activity;
    public static RecyclerView recyclerView;
    public static RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stories_video, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();

        recyclerView = view.findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        adapter = new StoryVideoAdapter(albumStoriesList);

        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("VideoVKApp", "StoriesVideoFragment: onViewCreated");
        Bundle bundle = getArguments();
        // A missing key counts as true, but getArguments() must not be null; FriendsFragment
        // always sets it to true.
        boolean createNewStories = bundle.getBoolean("create_new", true);
        if(createNewStories){
            albumStoriesList.clear();
            loadedStoriesList.clear();
            // VideoLoader.offset and StoryVideoAdapter.loadingMore are shared statics. Resetting
            // them starts paging from the first page rather than where a previous list stopped.
            VideoLoader.offset = 0;
            StoryVideoAdapter.loadingMore = false;
            VkApiClient vkApiClient = new VkApiClient();
            // Needs selectedFriendIndex to point at a valid row of friendsData. A missing "id"
            // becomes the text "null" through String.valueOf.
            String owner_id = String.valueOf(FriendsFragment.friendsData.get(FriendsFragment.selectedFriendIndex).get("id"));
            HashMap<String, String> parameters = new HashMap<String, String>();
            // The request is a map of a url part and a query part; the query carries owner_id, the
            // API version and the token held in VkApiClient.
            parameters.put("url",	"https://api.vk.com/method/stories.get?");
            parameters.put("parameters", "&owner_id=" + owner_id
                    + "&v=" + VkApiClient.apiVersion + "&access_token=" + VkApiClient.accessToken);
            vkApiClient.sendRequest(parameters, VkApiClient.RequestType.STORIES_VIDEO_REQUEST, context, null);
        }
    }
}

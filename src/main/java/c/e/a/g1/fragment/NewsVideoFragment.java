/*
 * Shows videos from the news feed in a vertical RecyclerView backed by the static items list
 * through NewsVideoAdapter. onCreateView attaches the adapter first; then onViewCreated clears
 * items and pendingItems, resets VideoLoader.offset to 0, and sends a newsfeed.get request for up
 * to 100 video entries through VkApiClient. All state is public static, so every instance shares
 * the same lists, adapter and context.
 */
package c.e.a.g1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.VideoLoader;
import app.download.VkApiClient;

import app.video.core.ui.adapter.NewsVideoAdapter;

import com.dornemex.videovk.ApplicationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsVideoFragment extends Fragment {

    public static ArrayList<Map<String,String>> items = new ArrayList<>();
    public static ArrayList<Map<String,String>> pendingItems = new ArrayList<>();
    public static RecyclerView recyclerView;
    public static RecyclerView.Adapter adapter;
    public static AppCompatActivity activity;
    public static Context context;

    static {
        new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("VideoVKApp","NewsVideoFragment: " + "onViewCreated");
        // Both lists and the shared offset are reset so that a new view starts from the first page
        // with nothing left over from an earlier one.
        items.clear();
        pendingItems.clear();
        VideoLoader.offset = 0;
        VkApiClient apiClient = new VkApiClient();
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("url", "https://api.vk.com/method/newsfeed.get?");
        // filters=video narrows the feed to video posts; the API version and token come from
        // VkApiClient's static fields.
        parameters.put("parameters", "&filters=video&count=100&v=" + VkApiClient.apiVersion + "&access_token=" + VkApiClient.accessToken);
        // NEWS_REQUEST is passed together with the static context set in onCreateView, and null as
        // the last argument.
        apiClient.sendRequest(parameters, VkApiClient.RequestType.NEWS_REQUEST,context,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dornemex.videovk.R.layout.fragment_news_video, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();
        recyclerView = view.findViewById(com.dornemex.videovk.R.id.my_recycler_view);
        // Item changes do not change the RecyclerView's own size, which lets it skip a layout
        // pass.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsVideoAdapter(items);
        recyclerView.setAdapter(adapter);

        return view;
    }

}

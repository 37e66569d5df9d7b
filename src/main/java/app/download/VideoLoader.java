package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.video.core.ui.adapter.SearchVideoAdapter;
import app.ui.friends.adapter.FriendAlbumVideosAdapter;
import app.ui.friends.adapter.FriendVideosAdapter;
import app.ui.groups.adapter.GroupAlbumVideosAdapter;
import app.ui.groups.adapter.GroupVideosAdapter;
import app.ui.albums.AlbumVideoAdapter;
import app.ui.albums.MyVideoAdapter;
import c.e.a.g1.fragment.FaveVideoFragment;
import c.e.a.g1.fragment.NewsVideoFragment;
import c.e.a.g1.fragment.SearchVideoFragment;
import c.e.a.g1.fragment.VideoListFragment;
import app.friends.ui.FriendsFragment;
import app.friends.ui.albums.FriendAlbumsVideoFragment;
import app.friends.ui.albums.FriendVideoFragment;
import app.groups.GroupsFragment;
import app.groups.albums.GroupAlbumsFragment;
import app.groups.albums.GroupAlbumsVideoFragment;
import app.groups.albums.GroupVideoFragment;
import ui.friends.StoriesVideoFragment;
import ui.video.AlbumsFragment;
import ui.video.AlbumsVideoFragment;
import ui.video.VideoFragment;
import app.download.util.FileNameUtils;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.LoginActivity;
import com.dornemex.videovk.R;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLException;
import com.yausername.youtubedl_android.mapper.VideoFormat;
import com.yausername.youtubedl_android.mapper.VideoInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Stateless apart from the public static fields below, which act as shared scratch space for every
 * parser and resolver, so two responses handled at the same time can overwrite each other's
 * values.
 */
public class VideoLoader {

    /**
     * JSON object most recently parsed by getItemCount or getItemField; each call replaces it, so
     * it only reflects the latest response passed to either method.
     */
    public static JSONObject parsedResponse;
    /**
     * Raw text of the response last handed to loadAlbumList, kept as it arrived.
     */
    public static String friendsResponse;
    /**
     * Raw text of the last FRIEND_ALBUMS_REQUEST reply, stored by parseResponse before its items
     * are read.
     */
    public static String playlistResponse;
    /**
     * Raw text of the last GROUP_ALBUMS_REQUEST reply, stored by parseResponse before its items
     * are read.
     */
    public static String albumResponse;
    /**
     * Raw text of the last GROUPS_REQUEST reply, stored by parseResponse before its items are
     * read.
     */
    public static String groupsResponse;

    /**
     * The "items" array of the latest response. getItemCount sets it to an empty array when
     * parsing fails, while getItemField leaves the previous array in place if the new text has no
     * items array.
     */
    public static JSONArray itemsArray;
    /**
     * Index 0 holds the first name and index 1 the last name of the profile read by
     * loadUserProfile; both stay null if parsing fails before they are read.
     */
    public static String[] userNames;

    /**
     * Paging offset shared by every list screen. The methods in this class only ever set it, to 0,
     * when a page comes back empty, so the next request of any list starts from the beginning.
     */
    public static int offset;

    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so the class
     * must first be touched on the main thread for showToast and the progress bar update in
     * downloadVideo to run there.
     */
    public static Handler uiHandler = new Handler();

    /**
     * Last stream playlist URL matched in player parameters by resolveVkVideoUrls. It starts empty
     * and is never cleared per video, so after an item without one it still holds the value from
     * an earlier item.
     */
    public static String hlsUrl = "";

    /**
     * Sent as the count parameter of the video.get request in loadNewsVideo.
     */
    public static int pageSize = 200;

    /**
     * The feed item first needs its player URL. If it is missing, a video.get call is sent, and
     * parseResponse's NEWS_VIDEO_REQUEST case fills in the player, then continues with the same
     * action. Outside the News section nothing happens.
     */
    public static void loadNewsVideo(int position, VideoAction videoAction){
        if (ApplicationActivity.currentSource.equals(ApplicationActivity.Section.News)){
            // Maps built by the NEWS_REQUEST case carry no "player" key, so the first play or
            // download of each feed item takes this request path and later actions on it go
            // straight to downloadVideo.
            if (!NewsVideoFragment.items.get(position).containsKey("player")){
                String id = NewsVideoFragment.items.get(position).get("id");
                // video.get expects owner and video id joined by an underscore; for example
                // owner_id "-5" and id "123" give "-5_123".
                String videos = NewsVideoFragment.items.get(position).get("owner_id") + "_" + id;
                // The action rides along in extras so the NEWS_VIDEO_REQUEST case can tell whether
                // to play or download once the player URL has been stored.
                HashMap extras = new HashMap<>();
                extras.put("type", videoAction);
                VkApiClient client = new VkApiClient();
                HashMap request = new HashMap<>();
                request.put("url", "https://api.vk.com/method/video.get?");
                request.put("parameters", "&videos=" + videos + "&count=" + pageSize + "&v="
                        + VkApiClient.apiVersion + "&access_token=" + VkApiClient.accessToken);
                // The reply is written into NewsVideoFragment.items at
                // ApplicationActivity.selectedPosition, not at this position, so both must point
                // at the same item by the time the reply arrives.
                client.sendRequest(request, VkApiClient.RequestType.NEWS_VIDEO_REQUEST, ApplicationActivity.context, extras);
            } else {
                downloadVideo(position, false, null, videoAction);
            }
        }
    }

    /**
     * Fills the navigation header with the first user of the reply and saves the first and last
     * name to the "Preferences" file; the save runs even when the JSON could not be read.
     */
    public static void loadUserProfile(String response){
        JSONObject jsonResponse;
        JSONArray jsonArray;
        JSONObject jsonObject;
        userNames = new String[2];
        try {

            jsonResponse = new JSONObject(response);
            // The users reply is an array under "response"; only its first element is read, and an
            // empty array throws JSONException and skips the header update.
            jsonArray = jsonResponse.getJSONArray("response");
            jsonObject = jsonArray.getJSONObject(0);
            userNames[0] = jsonObject.get("first_name").toString();
            userNames[1] = jsonObject.get("last_name").toString();

            // The photo view is looked up in header view 0 while the name view is looked up from
            // the activity, and each is updated only if found.
            View headerView = ApplicationActivity.navigationView.getHeaderView(0);
            ImageView photo = headerView.findViewById(R.id.nav_imageView);
            if (photo != null){
                ApplicationActivity.imageLoader.loadImage(jsonObject.getString("photo_200"), photo, true);
            }
            TextView nameText = ApplicationActivity.activity.findViewById(R.id.nav_textView);
            if (nameText != null){
                nameText.setText(userNames[0] + " " + userNames[1]);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The assignment also replaces LoginActivity.preferences with the "Preferences" file. If
        // parsing failed before the names were read, "" + null stores the text "null" under both
        // keys.
        SharedPreferences.Editor prefEditor = (LoginActivity.preferences = LoginActivity.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)).edit();
        prefEditor.putString(VkApiClient.firstNameKey, "" + userNames[0]);
        prefEditor.putString(VkApiClient.lastNameKey, "" + userNames[1]);
        prefEditor.apply();
    }

    /**
     * Appends the friends of one reply to FriendsFragment.friendsData and refreshes its adapter
     * once; an empty or unreadable reply adds nothing and leaves the adapter untouched.
     */
    public static void parseFriendList(String response){
        int elements = VideoLoader.getItemCount(response);
        int position = response.indexOf("[");
        if (elements > 0){
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                // elements comes from getItemCount on the same text, so it equals the length of
                // jsonArray and every index is in range.
                for (int i = 0; i < elements; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Accounts carrying a "deactivated" key are skipped, so the list can end up
                    // shorter than the reply; for example 5 items with 2 deactivated add 3
                    // entries.
                    if (!object.has("deactivated")) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("id", object.get("id").toString());
                        item.put("first_name", object.get("first_name").toString());
                        item.put("last_name", object.get("last_name").toString());
                        // photo_100 is stored as the raw JSON value, not converted to a string
                        // like the id and names.
                        item.put("photo_100", object.get("photo_100"));
                        FriendsFragment.friendsData.add(item);
                    }
                }
                FriendsFragment.friendsAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same filtering and fields as parseFriendList, but the entries go to
     * ui.friends.FriendsFragment; parseResponse calls it for STORIES_REQUEST.
     */
    public static void parseFollowerList(String response){
        int elements = VideoLoader.getItemCount(response);
        int position = response.indexOf("[");
        if (elements > 0){
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                for (int i = 0; i < elements; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (!object.has("deactivated")) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("id", object.get("id").toString());
                        item.put("first_name", object.get("first_name").toString());
                        item.put("last_name", object.get("last_name").toString());
                        item.put("photo_100", object.get("photo_100"));
                        ui.friends.FriendsFragment.friendsData.add(item);
                    }
                }
                ui.friends.FriendsFragment.friendsAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one album entry per item for ALBUMS_REQUEST. getItemField reparses the whole text on
     * each call, so 10 albums cost 21 parses: one for the count and two per album.
     */
    public static void loadAlbumList(String response){
        friendsResponse = response;
        int elements = VideoLoader.getItemCount(response);
        // A reply that does not parse gives a count of 0, so nothing is added, but the adapter
        // below is still notified.
        for (int i = 0; i < elements; i++) {
            HashMap<String, Object> item = new HashMap<>();
            // id and title are stored as raw JSON values, so id may be a number rather than a
            // string; a missing field stores null.
            item.put("id", VideoLoader.getItemField(response ,i, "id"));
            item.put("albumTextItem", VideoLoader.getItemField(response ,i, "title"));
            item.put("albumTextSubItem", "");
            AlbumsFragment.albumsData.add(item);
        }
        AlbumsFragment.albumsAdapter.notifyDataSetChanged();
    }

    /**
     * Builds video maps for a friend's videos page and drives paging through
     * FriendVideosAdapter.loading: a non-empty page clears it, an empty page sets it and resets
     * offset to 0.
     */
    public static void parseFriendVideos(String response){
        int elements = VideoLoader.getItemCount(response);
        if (elements > 0){
            Log.i("App", "Parser. Query has done. Elements: " + elements);
            FriendVideosAdapter.loading = false;
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                // Any missing required field throws JSONException, which ends the loop in the
                // catch; items already added stay in the lists but the adapter is not notified.
                for (int i = 0; i < elements; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    HashMap<String, String> item = new HashMap<>();
                    item.put("id", object.getString("id"));
                    item.put("owner_id", object.getString("owner_id"));
                    item.put("title", object.getString("title"));
                    // The API gives seconds; formatDuration turns, for example, "75" into "01:15".
                    item.put("duration", formatDuration(object.getString("duration")));
                    item.put("views", object.getString("views"));
                    // Videos without a "platform" field are treated as "VK"; this value later
                    // decides which resolver downloadVideo calls.
                    String platform = "VK";
                    if (object.has("platform")){
                        platform = object.getString("platform");
                    }
                    item.put("platform", platform);
                    // The thumbnail prefers photo_320 and falls back to photo_130; if neither
                    // exists getString throws.
                    String url_640 = "";
                    if (object.has("photo_320")){
                        url_640 = object.getString("photo_320");
                    } else {
                        url_640 = object.getString("photo_130");
                    }
                    item.put("photo", url_640);
                    item.put("player", object.getString("player"));
                    // A fresh random uuid is attached to each map, so the same video loaded twice
                    // gets two different uuids.
                    item.put("uuid", UUID.randomUUID().toString());
                    // The same map object goes into both lists, so url keys written later by a
                    // resolver are visible through either list.
                    FriendVideoFragment.videoList.add(item);
                    FriendVideoFragment.pendingList.add(item);
                }
                FriendVideoFragment.mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            FriendVideosAdapter.loading = true;
            offset = 0;
            Log.i("App", "End of query. Offset = " + offset);
        }
    }

    /**
     * Same paging rules as parseFriendVideos, for a friend's album: a non-empty page clears the
     * loading flag, and an empty page sets it and resets offset to 0.
     */
    public static void parseFriendAlbumVideos(String response){
        int elements = VideoLoader.getItemCount(response);
        if (elements > 0){
            Log.i("App", "Parser. Query has done. Elements: " + elements);
            FriendAlbumVideosAdapter.loading = false;
            try {
                // Each item is copied with the same fields and fallbacks as in parseFriendVideos.
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                for (int i = 0; i < elements; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    HashMap<String, String> item = new HashMap<>();
                    item.put("id", object.getString("id"));
                    item.put("owner_id", object.getString("owner_id"));
                    item.put("title", object.getString("title"));
                    item.put("duration", formatDuration(object.getString("duration")));
                    item.put("views", object.getString("views"));
                    String platform = "VK";
                    if (object.has("platform")){
                        platform = object.getString("platform");
                    }
                    item.put("platform", platform);
                    String url_640 = "";
                    if (object.has("photo_320")){
                        url_640 = object.getString("photo_320");
                    } else {
                        url_640 = object.getString("photo_130");
                    }
                    item.put("photo", url_640);
                    item.put("player", object.getString("player"));
                    item.put("uuid", UUID.randomUUID().toString());
                    // Both lists share the map object, as in parseFriendVideos.
                    FriendAlbumsVideoFragment.videoItems.add(item);
                    FriendAlbumsVideoFragment.pendingItems.add(item);
                }
                FriendAlbumsVideoFragment.mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            FriendAlbumVideosAdapter.loading = true;
            offset = 0;
            Log.i("App", "End of query. Offset = " + offset);
        }
    }

    /**
     * Same item building as parseFriendVideos for the user's own album, with paging through
     * AlbumVideoAdapter.loadingMore: false after a non-empty page, true together with offset 0
     * after an empty one.
     */
    public static void parseAlbumVideos(String response){
        int elements = VideoLoader.getItemCount(response);
        if (elements > 0){
            Log.i("App", "Parser. Query has done. Elements: " + elements);
            AlbumVideoAdapter.loadingMore = false;
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                for (int i = 0; i < elements; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    HashMap<String, String> item = new HashMap<>();
                    item.put("id", object.getString("id"));
                    item.put("owner_id", object.getString("owner_id"));
                    item.put("title", object.getString("title"));
                    item.put("duration", formatDuration(object.getString("duration")));
                    item.put("views", object.getString("views"));
                    String platform = "VK";
                    if (object.has("platform")){
                        platform = object.getString("platform");
                    }
                    item.put("platform", platform);
                    String url_640 = "";
                    if (object.has("photo_320")){
                        url_640 = object.getString("photo_320");
                    } else {
                        url_640 = object.getString("photo_130");
                    }
                    item.put("photo", url_640);
                    item.put("player", object.getString("player"));
                    item.put("uuid", UUID.randomUUID().toString());
                    // Both lists receive the same map object, so later url keys show in both.
                    AlbumsVideoFragment.albumVideoList.add(item);
                    AlbumsVideoFragment.loadedVideoList.add(item);
                }
                AlbumsVideoFragment.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlbumVideoAdapter.loadingMore = true;
            offset = 0;
            Log.i("App", "End of query. Offset = " + offset);
        }
    }

    /**
     * Builds maps for the saved videos page; unlike the other list parsers it touches no loading
     * flag, and an empty page leaves offset unchanged.
     */
    public static void parseFaveVideos(String response){
        int elements = VideoLoader.getItemCount(response);
        if (elements > 0){
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                for (int i = 0; i < elements; i++) {
                    // Each saved entry wraps the video in a "video" object; an entry without one
                    // throws and ends the loop in the catch without notifying the adapter.
                    JSONObject object = jsonArray.getJSONObject(i).getJSONObject("video");
                    HashMap<String, String> item = new HashMap<>();
                    item.put("id", object.getString("id"));
                    item.put("owner_id", object.getString("owner_id"));
                    item.put("title", object.getString("title"));
                    item.put("duration", formatDuration(object.getString("duration")));
                    item.put("views", object.getString("views"));
                    String platform = "VK";
                    if (object.has("platform")){
                        platform = object.getString("platform");
                    }
                    item.put("platform", platform);
                    String url_640 = "";
                    if (object.has("photo_320")){
                        url_640 = object.getString("photo_320");
                    } else {
                        url_640 = object.getString("photo_130");
                    }
                    item.put("photo", url_640);
                    item.put("player", object.getString("player"));
                    item.put("uuid", UUID.randomUUID().toString().toString());
                    FaveVideoFragment.items.add(item);
                    FaveVideoFragment.pendingItems.add(item);
                }
                FaveVideoFragment.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads story videos, whose reply holds an array of arrays under "items"; only the first inner
     * array is read, and entries without a "video" object are skipped.
     */
    public static void parseStoryVideos(String response){
        int elements = VideoLoader.getItemCount(response);
        // elements counts the outer arrays, so a reply with one inner array of 8 stories gives 1
        // here while the inner loop visits all 8 entries.
        if (elements > 0){
            Log.i("App", "Parser. Query has done. Elements: " + elements);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                JSONArray jsonArrayNew;
                if (jsonArray.length() > 0){
                    jsonArrayNew = jsonArray.getJSONArray(0);
                    for (int i = 0; i < jsonArrayNew.length(); i++) {
                        JSONObject object = jsonArrayNew.getJSONObject(i);
                        if (object.has("video")){
                            JSONObject video = object.getJSONObject("video");
                            HashMap item = new HashMap<>();
                            item.put("id", video.getString("id"));
                            item.put("title", video.getString("title"));
                            item.put("duration", formatDuration(video.getString("duration")));
                            item.put("owner_id", video.getString("owner_id"));
                            // views is optional for stories, so the map may lack that key.
                            if (video.has("views")){
                                item.put("views", video.getString("views"));
                            }
                            String url_640 = "";
                            if (video.has("photo_320")){
                                url_640 = video.getString("photo_320");
                            } else {
                                url_640 = video.getString("photo_130");
                            }
                            item.put("photo", url_640);
                            // Stories carry direct file links, copied into url_240 to url_1080;
                            // resolveVkVideoUrls sees these keys and skips every page fetch for
                            // such items.
                            if (video.has("files")){
                                JSONObject files = video.getJSONObject("files");
                                if (files.has("mp4_240")){
                                    // files.get keeps the raw JSON value, so these url entries are
                                    // Objects in a raw HashMap rather than converted strings.
                                    item.put("url_240", files.get("mp4_240"));
                                }
                                if (files.has("mp4_360")){
                                    item.put("url_360", files.get("mp4_360"));
                                }
                                if (files.has("mp4_480")){
                                    item.put("url_480", files.get("mp4_480"));
                                }
                                if (files.has("mp4_720")){
                                    item.put("url_720", files.get("mp4_720"));
                                }
                                if (files.has("mp4_1080")){
                                    item.put("url_1080", files.get("mp4_1080"));
                                }
                            }
                            item.put("player", video.getString("player"));
                            // Stories are always marked "VK", so downloadVideo sends them to
                            // resolveVkVideoUrls.
                            item.put("platform", "VK");
                            item.put("uuid", UUID.randomUUID().toString());
                            StoriesVideoFragment.albumStoriesList.add(item);
                            StoriesVideoFragment.loadedStoriesList.add(item);
                        }
                    }
                }
                StoriesVideoFragment.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Dispatches an API response by its request type
    public static void parseResponse(String response, VkApiClient.RequestType requestType, Map extras){
        // Only the cases that break out of the switch assign messageRes; all other cases return
        // first, so the toast at the end runs only for the add and remove requests.
        int messageRes;
        // MESSAGES_VIDEO_REQUEST and LOGOUT have no case and fall to default, which ignores the
        // response.
        switch (requestType) {
            // Search results go into whatever list ApplicationActivity.getCurrentVideoList()
            // returns while SearchVideoFragment's adapter is notified, so the current section must
            // still be search when the reply arrives.
            case SEARCH_VIDEO_REQUEST: {
                int elements = VideoLoader.getItemCount(response);
                if (elements > 0){
                    Log.i("App", "Parser. Search query has done. Elements: " + elements);
                    SearchVideoAdapter.loading = false;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < elements; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("id", object.getString("id"));
                            item.put("owner_id", object.getString("owner_id"));
                            item.put("title", object.getString("title"));
                            item.put("duration", formatDuration(object.getString("duration")));
                            item.put("views", object.getString("views"));
                            String platform = "VK";
                            if (object.has("platform")){
                                platform = object.getString("platform");
                            }
                            item.put("platform", platform);
                            String url_640 = "";
                            if (object.has("photo_320")){
                                url_640 = object.getString("photo_320");
                            } else {
                                url_640 = object.getString("photo_130");
                            }
                            item.put("photo", url_640);
                            item.put("player", object.getString("player"));
                            item.put("uuid", UUID.randomUUID().toString().toString());
                            ApplicationActivity.getCurrentVideoList().add(item);
                        }
                        SearchVideoFragment.adapter.notifyDataSetChanged();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Reached only when the page is empty; a JSON failure on a non-empty page returns
                // earlier without this toast. The message also shows when a later page of a long
                // search comes back empty.
                showToast(R.string.nothing_found);
                SearchVideoAdapter.loading = true;
                offset = 0;
                Log.i("App", "End of search query. Offset = " + offset);
                return;
            }
            // Each feed item holds a nested video.items array, and all of them are flattened into
            // one list; for example two posts with 3 and 1 videos add 4 entries. These maps get no
            // player, platform or uuid, which loadNewsVideo fills in later.
            case NEWS_REQUEST: {
                int elements = VideoLoader.getItemCount(response);
                if (elements > 0){
                    Log.i("App", "Parser. Query has done. Elements: " + elements);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < elements; i++) {
                            JSONArray videos = jsonArray.getJSONObject(i).getJSONObject("video").getJSONArray("items");
                            for (int j = 0; j < videos.length(); j++) {
                                JSONObject object = videos.getJSONObject(j);
                                HashMap<String, String> item = new HashMap<>();
                                item.put("id", object.getString("id"));
                                item.put("owner_id", object.getString("owner_id"));
                                item.put("title", object.getString("title"));
                                item.put("duration", formatDuration(object.getString("duration")));
                                item.put("views", object.getString("views"));
                                String url_640 = "";
                                if (object.has("photo_320")){
                                    url_640 = object.getString("photo_320");
                                } else {
                                    url_640 = object.getString("photo_130");
                                }
                                item.put("photo", url_640);
                                NewsVideoFragment.items.add(item);
                                NewsVideoFragment.pendingItems.add(item);
                            }
                        }
                        NewsVideoFragment.adapter.notifyDataSetChanged();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // An empty feed page neither resets offset nor shows a message.
                return;
            }
            // Completes the request sent by loadNewsVideo by writing player, platform and uuid
            // into the item at ApplicationActivity.selectedPosition.
            case NEWS_VIDEO_REQUEST: {
                int elements = VideoLoader.getItemCount(response);
                if (elements > 0){
                    Log.i("App", "Parser. Query has done. Elements: " + elements);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                        // Every returned element writes into the single selected item, so if
                        // several come back the values of the last one remain.
                        for (int i = 0; i < elements; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Map<String, String> item = NewsVideoFragment.items.get(ApplicationActivity.selectedPosition);
                            item.put("player", object.getString("player"));
                            String platform = "VK";
                            if (object.has("platform")){
                                platform = object.getString("platform");
                            }
                            item.put("platform", platform);
                            item.put("uuid", UUID.randomUUID().toString().toString());
                        }
                        // Both known actions call downloadVideo with the stored action; extras
                        // without a "type" key only store the player URL and stop here.
                        if (extras != null && extras.containsKey("type")){
                            if (extras.get("type").equals(VideoAction.Download)){
                                downloadVideo(ApplicationActivity.selectedPosition, false, null, (VideoAction) extras.get("type"));
                            }
                            if (extras.get("type").equals(VideoAction.View)){
                                downloadVideo(ApplicationActivity.selectedPosition, false, null, (VideoAction) extras.get("type"));
                                return;
                            }
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            // Wall videos fill VideoListFragment's two lists with the same map objects; no loading
            // flag is touched, and an empty page only resets offset to 0.
            case WALL_REQUEST: {
                int elements = VideoLoader.getItemCount(response);
                if (elements > 0){
                    Log.i("App", "Parser. Query has done. Elements: " + elements);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < elements; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("id", object.getString("id"));
                            item.put("owner_id", object.getString("owner_id"));
                            item.put("title", object.getString("title"));
                            item.put("duration", formatDuration(object.getString("duration")));
                            item.put("views", object.getString("views"));
                            String platform = "VK";
                            if (object.has("platform")){
                                platform = object.getString("platform");
                            }
                            item.put("platform", platform);
                            String url_640 = "";
                            if (object.has("photo_320")){
                                url_640 = object.getString("photo_320");
                            } else {
                                url_640 = object.getString("photo_130");
                            }
                            item.put("photo", url_640);
                            item.put("player", object.getString("player"));
                            item.put("uuid", UUID.randomUUID().toString().toString());
                            VideoListFragment.items.add(item);
                            VideoListFragment.otherItems.add(item);
                        }
                        VideoListFragment.adapter.notifyDataSetChanged();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                offset = 0;
                Log.i("App", "End of query. Offset = " + offset);
                return;
            }
            // getItemCount is called only for its side effect of refreshing parsedResponse and
            // itemsArray; nothing reaches the UI.
            case WALL_VIDEO_REQUEST:
                VideoLoader.getItemCount(response);
                return;
            // Both request types share this handling and fill VideoFragment's lists, with paging
            // through MyVideoAdapter.loadingMore.
            case MY_VIDEO_REQUEST:
            case CONVERSATIONS_REQUEST: {
                int elements = VideoLoader.getItemCount(response);
                if (elements > 0){
                    Log.i("App", "Parser. Query has done. Elements: " + elements);
                    MyVideoAdapter.loadingMore = false;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < elements; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("id", object.getString("id"));
                            item.put("owner_id", object.getString("owner_id"));
                            item.put("title", object.getString("title"));
                            item.put("duration", formatDuration(object.getString("duration")));
                            item.put("views", object.getString("views"));
                            String platform = "VK";
                            if (object.has("platform")){
                                platform = object.getString("platform");
                            }
                            item.put("platform", platform);
                            String url_640 = "";
                            if (object.has("photo_320")){
                                url_640 = object.getString("photo_320");
                            } else {
                                url_640 = object.getString("photo_130");
                            }
                            item.put("photo", url_640);
                            item.put("player", object.getString("player"));
                            item.put("uuid", UUID.randomUUID().toString().toString());
                            VideoFragment.videoList.add(item);
                            VideoFragment.loadedVideoList.add(item);
                        }
                        VideoFragment.adapter.notifyDataSetChanged();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // An empty page sets MyVideoAdapter.loadingMore and resets offset to 0.
                MyVideoAdapter.loadingMore = true;
                offset = 0;
                Log.i("App", "End of query. Offset = " + offset);
                return;
            }
            // getItemCount is evaluated again on every loop pass, so the reply is reparsed once
            // per group plus twice more for the two fields.
            case GROUPS_REQUEST:
                groupsResponse = response;
                for (int i = 0; i < getItemCount(response); i++) {
                    HashMap<String, Object> item = new HashMap<>();
                    // GroupsFragment.groupData is pointed at each new map before it is filled, so
                    // after the loop it refers to the last group added.
                    GroupsFragment.groupData = item;
                    item.put("id", getItemField(response, i, "id"));
                    GroupsFragment.groupData.put("textItem", getItemField(response, i, "name"));
                    GroupsFragment.groupData.put("textSubItem", "");
                    GroupsFragment.groups.add(GroupsFragment.groupData);
                }
                GroupsFragment.groupsAdapter.notifyDataSetChanged();
                return;
            // Videos of one group album, with paging through GroupAlbumVideosAdapter.loading and
            // both lists sharing each map object.
            case GROUP_ALBUMS_VIDEO_REQUEST: {
                int elements = VideoLoader.getItemCount(response);
                if (elements > 0){
                    Log.i("App", "Parser. Query has done. Elements: " + elements);
                    GroupAlbumVideosAdapter.loading = false;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < elements; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("id", object.getString("id"));
                            item.put("owner_id", object.getString("owner_id"));
                            item.put("title", object.getString("title"));
                            item.put("duration", formatDuration(object.getString("duration")));
                            item.put("views", object.getString("views"));
                            String platform = "VK";
                            if (object.has("platform")){
                                platform = object.getString("platform");
                            }
                            item.put("platform", platform);
                            String url_640 = "";
                            if (object.has("photo_320")){
                                url_640 = object.getString("photo_320");
                            } else {
                                url_640 = object.getString("photo_130");
                            }
                            item.put("photo", url_640);
                            item.put("player", object.getString("player"));
                            item.put("uuid", UUID.randomUUID().toString());
                            GroupAlbumsVideoFragment.videos.add(item);
                            GroupAlbumsVideoFragment.loadedVideos.add(item);
                        }
                        GroupAlbumsVideoFragment.albumsAdapter.notifyDataSetChanged();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // An empty page marks the group album list as finished and resets offset to 0.
                GroupAlbumVideosAdapter.loading = true;
                offset = 0;
                Log.i("App", "End of query. Offset = " + offset);
                return;
            }
            // Album titles of a group; the subtitle is always empty and the values are raw JSON
            // objects from getItemField.
            case GROUP_ALBUMS_REQUEST:
                albumResponse = response;
                for (int i = 0; i < getItemCount(response); i++) {
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("id", getItemField(response, i, "id"));
                    item.put("albumTextItem", getItemField(response, i, "title"));
                    item.put("albumTextSubItem", "");
                    GroupAlbumsFragment.albums.add(item);
                }
                GroupAlbumsFragment.albumsAdapter.notifyDataSetChanged();
                return;
            // Videos of a group, with paging through GroupVideosAdapter.loading and both lists
            // sharing each map object.
            case GROUP_VIDEO_REQUEST: {
                int elements = VideoLoader.getItemCount(response);
                if (elements > 0){
                    Log.i("App", "Parser. Query has done. Elements: " + elements);
                    GroupVideosAdapter.loading = false;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < elements; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<>();
                            item.put("id", object.getString("id"));
                            item.put("owner_id", object.getString("owner_id"));
                            item.put("title", object.getString("title"));
                            item.put("duration", formatDuration(object.getString("duration")));
                            item.put("views", object.getString("views"));
                            String platform = "VK";
                            if (object.has("platform")){
                                platform = object.getString("platform");
                            }
                            item.put("platform", platform);
                            String url_640 = "";
                            if (object.has("photo_320")){
                                url_640 = object.getString("photo_320");
                            } else {
                                url_640 = object.getString("photo_130");
                            }
                            item.put("photo", url_640);
                            item.put("player", object.getString("player"));
                            item.put("uuid", UUID.randomUUID().toString());
                            GroupVideoFragment.videos.add(item);
                            GroupVideoFragment.loadedVideos.add(item);
                        }
                        GroupVideoFragment.videoAdapter.notifyDataSetChanged();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // An empty page marks the group video list as finished and resets offset to 0.
                GroupVideosAdapter.loading = true;
                offset = 0;
                Log.i("App", "End of query. Offset = " + offset);
                return;
            }
            case FRIENDS_REQUEST:
                parseFriendList(response);
                return;
            case FRIEND_ALBUMS_VIDEO_REQUEST:
                parseFriendAlbumVideos(response);
                return;
            // Friend albums are built like loadAlbumList but go to
            // app.friends.ui.albums.AlbumsFragment, after the raw text is kept in
            // playlistResponse.
            case FRIEND_ALBUMS_REQUEST:
                playlistResponse = response;
                for (int i = 0; i < getItemCount(response); i++) {
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("id", getItemField(response, i, "id"));
                    item.put("albumTextItem", getItemField(response, i, "title"));
                    item.put("albumTextSubItem", "");
                    app.friends.ui.albums.AlbumsFragment.albumsData.add(item);
                }
                app.friends.ui.albums.AlbumsFragment.albumsAdapter.notifyDataSetChanged();
                return;
            case FRIEND_VIDEO_REQUEST:
                parseFriendVideos(response);
                return;
            // STORIES_REQUEST fills the follower list through parseFollowerList, while
            // STORIES_VIDEO_REQUEST parses the story videos themselves.
            case STORIES_REQUEST:
                parseFollowerList(response);
                return;
            case STORIES_VIDEO_REQUEST:
                parseStoryVideos(response);
                return;
            case ALBUMS_REQUEST:
                loadAlbumList(response);
                return;
            case ALBUMS_VIDEO_REQUEST:
                parseAlbumVideos(response);
                return;
            case FAVE_REQUEST:
                parseFaveVideos(response);
                return;
            // Both requests share one confirmation message; the break reaches the showToast call
            // after the switch.
            case ADD_REQUEST:
            case FAVE_ADD_REQUEST:
                messageRes = R.string.video_was_added;
                break;
            case FAVE_REMOVE_REQUEST:
                messageRes = R.string.video_was_removed;
                break;
            // The reply body is not read; the item at selectedPosition is removed from the current
            // list and VideoFragment's adapter is refreshed. Toast.makeText is called directly
            // rather than through uiHandler, so this case needs parseResponse to run on a thread
            // with a Looper.
            case DELETE_VIDEO:
                ApplicationActivity.getCurrentVideoList().remove(ApplicationActivity.selectedPosition);
                VideoFragment.adapter.notifyDataSetChanged();
                Toast.makeText(ApplicationActivity.context, "Видеозапись удалена", Toast.LENGTH_SHORT).show();
                return;
            // The reply is only written to the log.
            case M3U8:
                Log.i("App", "" + response);
                return;
            case USERS_REQUEST:
                loadUserProfile(response);
                return;
            default:
                return;
        }
        showToast(messageRes);
    }

    /**
     * Posting through uiHandler lets the download thread show messages; the string is resolved
     * when the post runs, using ApplicationActivity.context.
     */
    public static void showToast(final int res){
        uiHandler.post(() -> Toast.makeText(ApplicationActivity.context, ApplicationActivity.context.getString(res), Toast.LENGTH_LONG).show());
    }

    /**
     * Runs the resolver for the item at position on a new thread, so callers on the main thread
     * return at once. The title is read on the calling thread first and is used in error
     * notifications.
     */
    public static void downloadVideo(int position, boolean isPreview, FileNameUtils.PreferredQuality quality, VideoAction videoAction){
        String fileName = ApplicationActivity.getCurrentVideoList().get(position).get("title");
        Thread thread = new Thread(() -> {
            try {
                // The platform is compared against four fixed values; any other value runs no
                // resolver, and the thread only hides the progress bar. A missing "platform" key
                // throws here and ends in the error toast.
                if (ApplicationActivity.getCurrentVideoList().get(position).get("platform").equals("VK")){
                    resolveVkVideoUrls(position, isPreview, quality, fileName, videoAction);
                }
                if (ApplicationActivity.getCurrentVideoList().get(position).get("platform").equals("YouTube")){
                    resolveYoutubeUrls(position, isPreview, quality, fileName, videoAction);
                }
                if (ApplicationActivity.getCurrentVideoList().get(position).get("platform").equals("Instagram")){
                    resolveInstagramUrls(position, isPreview, quality, videoAction);
                }
                if (ApplicationActivity.getCurrentVideoList().get(position).get("platform").equals("Coub")){
                    resolveCoubUrls(position, isPreview, quality, videoAction);
                }
            } catch (Exception e){
                e.printStackTrace();
                showToast(R.string.download_error);
                NotificationUtils.showError(fileName, ApplicationActivity.context.getString(R.string.download_error));
            }

            // The progress bar is hidden on every path, success or failure, and through uiHandler
            // because this runs off the main thread.
            uiHandler.post(() -> ApplicationActivity.progressBar.setVisibility(View.GONE));
            Thread.currentThread().interrupt();
            Log.i("App", "Done! Thread stopped!");
        });
        thread.start();
    }

    /**
     * Tries a chain of sources for direct mp4 links and writes them into the item as url_240 to
     * url_1080; each later stage runs only while succesUrls is still false. The order is: keys
     * already present, the player page's source tags or its external button page, the playerParams
     * script, a raw scan of the page, the developer console call with session cookies, then the
     * player page again.
     */
    public static void resolveVkVideoUrls(int position, boolean isPreview,
                                          FileNameUtils.PreferredQuality quality, String fileName, VideoAction videoPlayer) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String videoUrl = null;
        // Cookies from the WebView login session are reused for the developer console requests
        // below. Without a session, cookies is empty.
        String cookie = CookieManager.getInstance().getCookie("https://m.vk.com");
        Map<String, String> cookies = parseCookies(cookie);
        boolean succesUrls = false;
        // Any url key already in the map, such as those copied from story files, counts as success
        // and skips all network work.
        if (ApplicationActivity.getCurrentVideoList().get(position).containsKey("url_240") ||
                ApplicationActivity.getCurrentVideoList().get(position).containsKey("url_360") ||
                ApplicationActivity.getCurrentVideoList().get(position).containsKey("url_480") ||
                ApplicationActivity.getCurrentVideoList().get(position).containsKey("url_720") ||
                ApplicationActivity.getCurrentVideoList().get(position).containsKey("url_1080")){
                    succesUrls = true;
        }
        Document videoDoc = null;
        if (!succesUrls){
            // The first fetch of the player page sends a referrer, follows redirects and waits up
            // to 30 seconds; an IOException here ends the method and reaches downloadVideo's
            // catch.
            videoDoc = Jsoup
                    .connect(ApplicationActivity.getCurrentVideoList().get(position).get("player"))
                    .referrer("https://www.vk.com")
                    .followRedirects(true)
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.136 YaBrowser/20.2.1.248 Yowser/2.5 Yptp/1.46 Safari/537.36")
                    .timeout(30000)
                    .get();
            if (videoDoc.getElementById("page_wrap") != null){
                Element pageWrap = videoDoc.getElementById("page_wrap");
                if (pageWrap.select("source").size() > 0){
                    Elements sourceElements = pageWrap.getElementsByTag("source");
                    for (Element el : sourceElements) {
                        if (el.attr("src") != null) {
                            String mp4Url = el.attr("src").substring(0, el.attr("src").indexOf(".mp4")+4).replace("\\", "");
                            // The key is chosen by a dotted label inside the URL, so "v.720.mp4"
                            // fills url_720; a URL holding two labels fills two keys.
                            if (mp4Url.contains(".240")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_240", mp4Url);
                                succesUrls = true;
                            }
                            if (mp4Url.contains(".360")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_360", mp4Url);
                                succesUrls = true;
                            }
                            if (mp4Url.contains(".480")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_480", mp4Url);
                                succesUrls = true;
                            }
                            if (mp4Url.contains(".720")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_720", mp4Url);
                                succesUrls = true;
                            }
                            if (mp4Url.contains(".1080")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_1080", mp4Url);
                                succesUrls = true;
                            }
                        }
                    }
                } else {
                    // Without source tags, the link of the external button is followed; its href
                    // has no scheme, so "https:" is put in front.
                    if (pageWrap.getElementById("video_ext_btn") != null){
                        videoUrl = "https:" + pageWrap.getElementById("video_ext_btn").attr("href");
                        Connection.Response videoResponse = Jsoup
                                .connect(videoUrl)
                                .timeout(10000)
                                .ignoreHttpErrors(true)
                                .execute();
                        // HTTP 451 means the video cannot be served; the block message is shown
                        // and the method returns before any later stage or any play or dialog
                        // call.
                        if (videoResponse.statusCode() == 451){
                            showToast(R.string.video_block);
                            NotificationUtils.showError(fileName,
                                    ApplicationActivity.context.getString(R.string.download_error)
                                            + " - " + ApplicationActivity.context.getString(R.string.video_block));
                            return;
                        } else {
                            // The page is fetched a second time with HttpsURLConnection, which is
                            // valid here because videoUrl always starts with "https:".
                            URL url = new URL(videoUrl);
                            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setReadTimeout(50000);
                            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                            String pageHtml = new VkApiClient().readStream(inputStream);
                            inputStream.close();
                            int mp4Index = 0;
                            int httpsIndex = 0;
                            int endIndex = pageHtml.length();
                            while (pageHtml.lastIndexOf(".mp4", endIndex) != -1){
                                mp4Index = pageHtml.lastIndexOf(".mp4", endIndex);
                                httpsIndex = pageHtml.lastIndexOf("https", mp4Index);
                                endIndex = httpsIndex;
                                if (httpsIndex > 0 && mp4Index > 0){
                                    String mp4Url = pageHtml.substring(httpsIndex, mp4Index) + ".mp4";
                                    // Candidates are kept only if a 360, 480, 720 or 1080 appears
                                    // anywhere in them; the dotted label checks below then choose
                                    // the key.
                                    if (mp4Url.contains("360") ||
                                            mp4Url.contains("480") ||
                                            mp4Url.contains("720") ||
                                            mp4Url.contains("1080")){
                                        mp4Url = mp4Url.replace("\\", "");
                                        if (mp4Url.contains(".240")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_240", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                        if (mp4Url.contains(".360")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_360", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                        if (mp4Url.contains(".480")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_480", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                        if (mp4Url.contains(".720")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_720", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                        if (mp4Url.contains(".1080")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_1080", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A cannot-play box only triggers the error messages; the later stages still
                    // run.
                    if (pageWrap.getElementsByClass("video_box_cant_play").size() > 0){
                        showToast(R.string.download_error);
                        NotificationUtils.showError(fileName, ApplicationActivity.context.getString(R.string.download_error));
                    }
                }
            } else {
                // A page without page_wrap shows the error toast, but the later stages still try
                // the same document.
                showToast(R.string.download_error);
            }
        }
        if (!succesUrls){
            // Reached when the first stage found nothing; videoDoc is the player page fetched
            // above, since that fetch runs whenever succesUrls started false.
            Elements scriptElements = videoDoc.getElementsByTag("script");
            Pattern mimePattern = Pattern.compile("(\\.(mp4|flv))");
            for (Element el : scriptElements) {
                String scriptContent = el.html();
                if (!scriptContent.contains("playerParams")) {
                    continue;
                }
                // 15 is the length of "playerParams = ", so i2 points at the first character of
                // the object, and the text is cut through the next "};".
                int i2 = scriptContent.indexOf("playerParams = ") + 15;
                int i3 = scriptContent.indexOf("};", i2) + 2;
                String json = scriptContent.substring(i2, i3);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("params")){
                        JSONArray jsonArray = jsonObject.getJSONArray("params");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each params entry may carry url240 to url1080; any of them counts as
                            // success and its backslashes are removed.
                            if (object.has("url240")){
                                String mp4Url = object.get("url240").toString().replace("\\", "");
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_240", mp4Url);
                                succesUrls = true;
                            }
                            if (object.has("url360")){
                                String mp4Url = object.get("url360").toString().replace("\\", "");
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_360", mp4Url);
                                succesUrls = true;
                            }
                            if (object.has("url480")){
                                String mp4Url = object.get("url480").toString().replace("\\", "");
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_480", mp4Url);
                                succesUrls = true;
                            }
                            if (object.has("url720")){
                                String mp4Url = object.get("url720").toString().replace("\\", "");
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_720", mp4Url);
                                succesUrls = true;
                            }
                            if (object.has("url1080")){
                                String mp4Url = object.get("url1080").toString().replace("\\", "");
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_1080", mp4Url);
                                succesUrls = true;
                            }
                            // The first match of the pattern in hls_raw is stored in the static
                            // hlsUrl; it does not set succesUrls, so a page offering only a stream
                            // playlist still moves on to the next stages.
                            if (object.has("hls_raw")){
                                String hlls_raw = object.getString("hls_raw");
                                Pattern pattern = Pattern.compile("'|(https|http).*m3u8");
                                Matcher matcher = pattern.matcher(hlls_raw);
                                if (matcher.find()) {
                                    hlsUrl = matcher.group();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the first script with player parameters is used
                break;
            }
        }
        if (!succesUrls){
            // Same backward ".mp4" scan as above, now over the whole serialized player page, for
            // pages where the links sit outside any playerParams script.
            String pageHtml = videoDoc.outerHtml();
            int mp4Index = 0;
            int httpsIndex = 0;
            int endIndex = pageHtml.length();
            while (pageHtml.lastIndexOf(".mp4", endIndex) != -1){
                mp4Index = pageHtml.lastIndexOf(".mp4", endIndex);
                httpsIndex = pageHtml.lastIndexOf("https", mp4Index);
                endIndex = httpsIndex;
                if (httpsIndex > 0 && mp4Index > 0){
                    String mp4Url = pageHtml.substring(httpsIndex, mp4Index) + ".mp4";
                    if (mp4Url.contains("360") ||
                            mp4Url.contains("480") ||
                            mp4Url.contains("720") ||
                            mp4Url.contains("1080")){
                        mp4Url = mp4Url.replace("\\", "");
                        if (mp4Url.contains(".240")){
                            succesUrls = true;
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_240", mp4Url);
                            Log.i("App", "Elements: " + mp4Url);
                        }
                        if (mp4Url.contains(".360")){
                            succesUrls = true;
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_360", mp4Url);
                            Log.i("App", "Elements: " + mp4Url);
                        }
                        if (mp4Url.contains(".480")){
                            succesUrls = true;
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_480", mp4Url);
                            Log.i("App", "Elements: " + mp4Url);
                        }
                        if (mp4Url.contains(".720")){
                            succesUrls = true;
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_720", mp4Url);
                            Log.i("App", "Elements: " + mp4Url);
                        }
                        if (mp4Url.contains(".1080")){
                            succesUrls = true;
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_1080", mp4Url);
                            Log.i("App", "Elements: " + mp4Url);
                        }
                    }
                }
            }
        }
        // Getting video url from api page
        if (!succesUrls){
            // The developer console page is loaded with the session cookies; its run button
            // carries the hash that the method call below must send back.
            videoDoc = Jsoup
                    .connect("https://vk.com/dev/video.get")
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.136 YaBrowser/20.2.1.248 Yowser/2.5 Yptp/1.46 Safari/537.36")
                    .cookies(cookies)
                    .timeout(12000)
                    .execute()
                    .parse();
            if (videoDoc.getElementById("dev_req_run_btn") != null) {
                Element responseButton = videoDoc.getElementById("dev_req_run_btn");
                String hash = responseButton.attr("data-hash");
                // An empty hash skips this stage, which is what happens when the cookies hold no
                // session.
                if (!hash.isEmpty()){
                    // The video is named as owner_id and id joined by an underscore, the same form
                    // loadNewsVideo uses.
                    String id = ApplicationActivity.getCurrentVideoList().get(position).get("owner_id") + "_" + ApplicationActivity.getCurrentVideoList().get(position).get("id");
                    String urlString = "https://vk.com/dev/video.get?params[videos]=" + id + "&params[count]=1&params[extended]=0&params[v]=5.103";
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("act", "a_run_method");
                    parameters.put("al", "1");
                    parameters.put("hash", hash);
                    parameters.put("method", "video.get");
                    parameters.put("param_count", "1");
                    parameters.put("param_v", "5.103");
                    parameters.put("param_videos", id);
                    // The call is a form POST with the run-method parameters; the API version
                    // string is sent both in the query and in the form.
                    videoDoc = Jsoup
                            .connect(urlString)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.136 YaBrowser/20.2.1.248 Yowser/2.5 Yptp/1.46 Safari/537.36")
                            .cookies(cookies)
                            .data(parameters)
                            .method(Connection.Method.POST)
                            .timeout(12000)
                            .execute()
                            .parse();
                    try {
                        // Comment-open markers are removed from the serialized document before
                        // parsing. The video.get result is then read as a JSON string at
                        // payload[1][0], and its response.items[0].files holds the links; only
                        // mp4_240 to mp4_720 are read here.
                        String bodyResponse = videoDoc.outerHtml().replace("<!--", "");
                        JSONObject jsonResponse = new JSONObject(bodyResponse);
                        JSONArray urls = jsonResponse.getJSONArray("payload").getJSONArray(1);
                        String realJson = urls.get(0).toString();
                        JSONObject responseObject = new JSONObject(realJson);
                        JSONArray urlsArray = responseObject.getJSONObject("response").getJSONArray("items");
                        JSONObject urlObjects = urlsArray.getJSONObject(0).getJSONObject("files");
                        if (urlObjects.has("mp4_240")){
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_240", urlObjects.getString("mp4_240"));
                            succesUrls = true;
                        }
                        if (urlObjects.has("mp4_360")){
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_360", urlObjects.getString("mp4_360"));
                            succesUrls = true;
                        }
                        if (urlObjects.has("mp4_480")){
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_480", urlObjects.getString("mp4_480"));
                            succesUrls = true;
                        }
                        if (urlObjects.has("mp4_720")){
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_720", urlObjects.getString("mp4_720"));
                            succesUrls = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Check if the video exists in the embed widget
        if (!succesUrls){
            // Last attempt: the player page is fetched again with a 12 second timeout and without
            // the referrer or redirect settings of the first fetch, then read with the same source
            // tag and external button logic.
            videoDoc = Jsoup
                    .connect(ApplicationActivity.getCurrentVideoList().get(position).get("player"))
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.136 YaBrowser/20.2.1.248 Yowser/2.5 Yptp/1.46 Safari/537.36")
                    .timeout(12000)
                    .get();
            if (videoDoc.getElementById("page_wrap") != null){
                Element pageWrap = videoDoc.getElementById("page_wrap");
                if (pageWrap.select("source").size() > 0){
                    Elements sourceElements = pageWrap.getElementsByTag("source");
                    for (Element el : sourceElements) {
                        if (el.attr("src") != null) {
                            String mp4Url = el.attr("src").substring(0, el.attr("src").indexOf(".mp4")+4).replace("\\", "");
                            if (mp4Url.contains(".240")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_240", mp4Url);
                                succesUrls = true;
                            }
                            if (mp4Url.contains(".360")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_360", mp4Url);
                                succesUrls = true;
                            }
                            if (mp4Url.contains(".480")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_480", mp4Url);
                                succesUrls = true;
                            }
                            if (mp4Url.contains(".720")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_720", mp4Url);
                                succesUrls = true;
                            }
                            if (mp4Url.contains(".1080")){
                                ApplicationActivity.getCurrentVideoList().get(position).put("url_1080", mp4Url);
                                succesUrls = true;
                            }
                        }
                    }
                } else {
                    if (pageWrap.getElementById("video_ext_btn") != null){
                        videoUrl = "https:" + pageWrap.getElementById("video_ext_btn").attr("href");
                        Connection.Response videoResponse = Jsoup
                                .connect(videoUrl)
                                .timeout(10000)
                                .ignoreHttpErrors(true)
                                .execute();
                        // As in the first stage, HTTP 451 stops the method without calling
                        // playVideo or showQualityDialog.
                        if (videoResponse.statusCode() == 451){
                            showToast(R.string.video_block);
                            NotificationUtils.showError(fileName,
                                    ApplicationActivity.context.getString(R.string.download_error)
                                            + " - " + ApplicationActivity.context.getString(R.string.video_block));
                            return;
                        } else {
                            URL url = new URL(videoUrl);
                            // Unlike the first stage, a plain HttpURLConnection with a 15 second
                            // read timeout is used.
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setReadTimeout(15000);
                            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                            String pageHtml = new VkApiClient().readStream(inputStream);
                            inputStream.close();
                            int mp4Index = 0;
                            int httpsIndex = 0;
                            int endIndex = pageHtml.length();
                            while (pageHtml.lastIndexOf(".mp4", endIndex) != -1){
                                mp4Index = pageHtml.lastIndexOf(".mp4", endIndex);
                                httpsIndex = pageHtml.lastIndexOf("https", mp4Index);
                                endIndex = httpsIndex;
                                if (httpsIndex > 0 && mp4Index > 0){
                                    String mp4Url = pageHtml.substring(httpsIndex, mp4Index) + ".mp4";
                                    if (mp4Url.contains("360") ||
                                            mp4Url.contains("480") ||
                                            mp4Url.contains("720") ||
                                            mp4Url.contains("1080")){
                                        mp4Url = mp4Url.replace("\\", "");
                                        if (mp4Url.contains(".240")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_240", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                        if (mp4Url.contains(".360")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_360", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                        if (mp4Url.contains(".480")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_480", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                        if (mp4Url.contains(".720")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_720", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                        if (mp4Url.contains(".1080")){
                                            succesUrls = true;
                                            ApplicationActivity.getCurrentVideoList().get(position).put("url_1080", mp4Url);
                                            Log.i("App", "Elements: " + mp4Url);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (pageWrap.getElementsByClass("video_box_cant_play").size() > 0){
                        showToast(R.string.download_error);
                        NotificationUtils.showError(fileName, ApplicationActivity.context.getString(R.string.download_error));
                    }
                }
            } else {
                showToast(R.string.download_error);
            }
        }
        // With links found, View plays and Download opens the quality dialog. With none, View
        // still calls playVideo, while Download ends here, leaving only the messages shown by
        // earlier stages.
        if (succesUrls) {
            switch (videoPlayer) {
                case View:
                    ApplicationActivity.playVideo(position);
                    break;
                case Download:
                    ApplicationActivity.showQualityDialog(position, isPreview, quality);
                    break;
            }
        } else if (videoPlayer == VideoAction.View) {
            ApplicationActivity.playVideo(position);
        }
    }

    /**
     * Splits "a=1; b=2" into pairs. A value that itself contains "=" does not split into exactly
     * two parts and is dropped. Names after the first keep their leading space, as in " b". A null
     * cookie string returns an empty map.
     */
    public static Map<String, String> parseCookies(String cookieString){
        Map<String, String> cookies = new HashMap<>();
        if (cookieString != null){
            String[] splitsByCookies = cookieString.split(";");
            for (String cookie : splitsByCookies) {
                String[] parts = cookie.split("=");
                if (parts.length == 2){
                    cookies.put(parts[0], parts[1]);
                }
            }
        }
        return cookies;
    }

    /**
     * Turns a seconds string into "mm:ss", or "hh:mm:ss" from one hour up. "75" gives "01:15",
     * "3725" gives 62 minutes, then 1 hour and 2 minutes, so "01:02:05". An empty string gives "",
     * and text that is not an integer throws NumberFormatException to the caller.
     */
    public static String formatDuration(String parsedTime){
        String time = "";
        if (!parsedTime.equals("")){
            int seconds = Integer.parseInt(parsedTime);
            String str_minutes = "" + seconds / 60;
            int minutes = seconds / 60;
            int hours;
            String str_hours;
            String str_seconds = "" + (seconds - minutes * 60);
            int secondsLeft = seconds - minutes * 60;

            // From 60 minutes on, hours are split off; hours of 100 or more keep all their digits,
            // so 360000 seconds print as "100:00:00".
            if (minutes >= 60){
                hours = minutes / 60;
                minutes = minutes - hours * 60;
                // These values are first computed without padding and then replaced by zero-padded
                // ones when under 10, so 3725 ends as "01" and "02".
                str_hours = "" + (seconds / 60) / 60;
                str_minutes = "" + ((seconds / 60) - hours * 60);
                if (hours < 10) str_hours = "0" + hours;
                if (minutes < 10) str_minutes = "0" + minutes;
                if (secondsLeft < 10) str_seconds = "0" + secondsLeft;
                time = str_hours + ":" + str_minutes + ":" + str_seconds;
            } else {
                if (minutes < 10) str_minutes = "0" + minutes;
                if (secondsLeft < 10) str_seconds = "0" + secondsLeft;
                time = str_minutes + ":" + str_seconds;
            }
        }
        return time;
    }

    /**
     * Parses the whole response and stores it in the static parsedResponse and itemsArray fields
     * as a side effect. Callers then parse the same text again for their own use. A response
     * without response.items counts 0.
     */
    public static Integer getItemCount(String response) {
        Integer elements = 0;
        try {
            parsedResponse = new JSONObject(response);
            itemsArray = parsedResponse.getJSONObject("response").getJSONArray("items");
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable reply, or one without response.items, leaves an empty array so the
            // count is 0 rather than an exception.
            itemsArray = new JSONArray();
        }
        elements = itemsArray.length();
        return elements;
    }

    /**
     * Reparses the whole text on each call and returns one raw field of item position, which may
     * be a String, a number or another JSON value. It returns null when the text does not parse,
     * the index is out of range or the field is missing, and it overwrites parsedResponse and
     * itemsArray as a side effect.
     */
    public static Object getItemField(String jsonResponse, int position, String field) {
        try {
            parsedResponse = new JSONObject(jsonResponse);
            itemsArray = parsedResponse.getJSONObject("response").getJSONArray("items");
            return itemsArray.getJSONObject(position).get(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For Download, asks the YoutubeDL library for the available formats of the video and stores
     * one link per quality; for View it plays the item without resolving anything.
     */
    public static void resolveYoutubeUrls(int position, boolean isPreview, FileNameUtils.PreferredQuality quality, String fileName, VideoAction videoPlayer) {
        if (videoPlayer.equals(VideoAction.Download)){
            Map<String, String> params = new HashMap<>();
            String onlinePlayerId = ApplicationActivity.getCurrentVideoList().get(position).get("player");
            String mp4 = "https://www.youtube.com/get_video_info?video_id=";
            // The video id is the text between "embed/" and the first "?"; for example
            // ".../embed/abc123?x=1" gives "abc123". A player URL without "?" makes substring
            // throw, which ends in downloadVideo's catch.
            String postfix = onlinePlayerId.substring(onlinePlayerId.indexOf("embed/")+6, onlinePlayerId.indexOf("?"));
            params.put("url", mp4 + postfix);
            params.put("parameters", "");
            // The id is written into a get_video_info URL and then taken back out after "id=", so
            // it ends unchanged in the watch URL.
            String url = params.get("url");
            String id = url.substring(
                    url.indexOf("id=") + 3);
            String httpVideoURL = "https://www.youtube.com/watch?v=" + id;
            try {
                // getInfo blocks until the library answers, which is fine here because this runs
                // on the download thread.
                VideoInfo videoInfo = YoutubeDL.getInstance().getInfo(httpVideoURL);
                if (!videoInfo.formats.isEmpty()){
                    for (VideoFormat format : videoInfo.formats){
                        // Only formats whose note matches a quality label and that carry an audio
                        // codec are stored; when several formats share a label, the last one in
                        // the list wins.
                        if (format.formatNote.equals("240p") && !format.acodec.equals("none")) {
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_240", format.url);
                        }
                        if (format.formatNote.equals("360p") && !format.acodec.equals("none")) {
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_360", format.url);
                        }
                        if (format.formatNote.equals("480p") && !format.acodec.equals("none")) {
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_480", format.url);
                        }
                        if (format.formatNote.equals("720p") && !format.acodec.equals("none")) {
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_720", format.url);
                        }
                        if (format.formatNote.equals("1080p") && !format.acodec.equals("none")) {
                            ApplicationActivity.getCurrentVideoList().get(position).put("url_1080", format.url);
                        }
                    }
                    // The dialog opens whenever the format list is non-empty, even if no format
                    // matched a label and no url key was written.
                    ApplicationActivity.showQualityDialog(position, isPreview, quality);
                } else {
                    showToast(R.string.download_error);
                    NotificationUtils.showError(fileName,
                            ApplicationActivity.context.getString(R.string.download_error));
                }
            } catch (YoutubeDLException e) {
                e.printStackTrace();
                showToast(R.string.download_error);
                NotificationUtils.showError(fileName,
                        ApplicationActivity.context.getString(R.string.download_error));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            ApplicationActivity.playVideo(position);
        }
    }

    /**
     * Fetches the item's player page, reads the first script that mentions playerParams and stores
     * a single link under "other". It then plays or opens the quality dialog whether or not a link
     * was found.
     */
    public static void resolveInstagramUrls(int position, boolean isPreview, FileNameUtils.PreferredQuality quality, VideoAction videoPlayer) throws IOException {
        Document page = Jsoup
                .connect(ApplicationActivity.getCurrentVideoList().get(position).get("player"))
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36")
                .get();

        Elements el = page.getElementsByTag("script");
        // Matches the first ".mp4" or ".flv" in the link, so anything after the extension is cut
        // off.
        Pattern MpegURLPattern = Pattern.compile("(\\.(mp4|flv))");
        for(Element script: el){
            String code = script.html();
            if (!code.contains("playerParams")) {
                continue;
            }
            // 15 is the length of "playerParams = ", as in resolveVkVideoUrls; the object runs up
            // to and including the next "};".
            int i2 = code.indexOf("playerParams = ") + 15;
            int i3 = code.indexOf("};", i2) + 2;
            String json = code.substring(i2, i3);
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("params")){
                    JSONArray jsonArray = jsonObject.getJSONArray("params");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.has("extra_data")){
                            String url = object.get("extra_data").toString().replace("\\", "");
                            String http = "https:";
                            String fullUrl = http + url;
                            Matcher MpegURLMatch = MpegURLPattern.matcher(fullUrl);
                            if (MpegURLMatch.find()) {
                                String fixedUrl = fullUrl.substring(0, fullUrl.indexOf(MpegURLMatch.group()) + MpegURLMatch.group().length());
                                ApplicationActivity.getCurrentVideoList().get(position).put("other", fixedUrl);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the first script with player parameters is read, whether or not it yielded a
            // link.
            break;
        }
        switch (videoPlayer) {
            case View:
                ApplicationActivity.playVideo(position);
                break;
            case Download:
                ApplicationActivity.showQualityDialog(position, isPreview, quality);
                break;
        }
    }

    /**
     * Reads the page's embedded JSON block and stores the medium and high links under "medium" and
     * "high". A page without the block shows the error toast and neither plays nor opens the
     * dialog.
     */
    public static void resolveCoubUrls(int position ,boolean isPreview, FileNameUtils.PreferredQuality quality, VideoAction videoPlayer) throws IOException, JSONException {
        Document page = Jsoup
                .connect(ApplicationActivity.getCurrentVideoList().get(position).get("player"))
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36")
                .get();

        if (page.getElementById("embed-data-json") != null) {
            Element element = page.getElementById("embed-data-json");
            JSONObject jsonObject;
            // The block counts only if its type is "text/json" and its first child node carries a
            // "data" attribute holding the JSON text.
            if (element.attributes().hasKey("type") && element.attr("type").equals("text/json")) {
                if (element.childNodes().size() > 0 && element.childNode(0).hasAttr("data")) {
                    jsonObject = new JSONObject(element.childNode(0).attr("data"));
                    // A missing "file_versions" object throws JSONException, which ends in
                    // downloadVideo's catch; the later levels are checked with has and simply skip
                    // what is missing.
                    jsonObject = jsonObject.getJSONObject("file_versions");
                    if (jsonObject.has("html5")) {
                        jsonObject = jsonObject.getJSONObject("html5");
                        if (jsonObject.has("video")) {
                            jsonObject = jsonObject.getJSONObject("video");
                            if (jsonObject.has("med")) {
                                String url = jsonObject.getJSONObject("med").get("url").toString().replace("\\", "");
                                ApplicationActivity.getCurrentVideoList().get(position).put("medium", url);
                            }
                            if (jsonObject.has("high")) {
                                String url = jsonObject.getJSONObject("high").get("url").toString().replace("\\", "");
                                ApplicationActivity.getCurrentVideoList().get(position).put("high", url);
                            }
                        }
                    }
                }
            }
            // Once the block is found, View plays and Download opens the dialog even if no link
            // was stored.
            switch (videoPlayer) {
                case View:
                    ApplicationActivity.playVideo(position);
                    break;
                case Download:
                    ApplicationActivity.showQualityDialog(position, isPreview, quality);
                    break;
            }
        } else {
            showToast(R.string.download_error);
        }
    }

    /**
     * Passed through the whole chain: View makes a resolver call playVideo, Download makes it call
     * showQualityDialog.
     */
    public enum VideoAction{
        View, Download
    }
}

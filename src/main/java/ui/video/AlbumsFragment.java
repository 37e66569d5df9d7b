package ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import b.n.a.e0;
import b.n.a.k;

import app.download.VkApiClient;
import app.ui.albums.AlbumAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List screen of the user's video albums; album rows live in the static albumsData so the video
 * screen can read the selected one.
 */
public class AlbumsFragment extends e0 {

    public static ArrayList<Map<String, Object>> albumsData = new ArrayList<>();
    private static HashMap<String, String> nameMap = new HashMap<>();
    public static int selectedAlbumIndex;
    public static String[] fromKeys = new String[]{"textItem", "textSubItem", "groupsImageView"};

    public static AlbumAdapter albumsAdapter;
    public static ListView albumsListView;
    public final int[] toViewIds = new int[]{R.id.albumTextItem, R.id.albumImageView};

    @Override
    public void z(Bundle savedInstanceState) {
        super.z(savedInstanceState);
    }

    @Override
    public View B(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_albums, container, false);

        // The adapter wraps albumsData itself, so the request started in J must fill that same
        // list for rows to appear.
        albumsAdapter = new AlbumAdapter(f(),
                albumsData , R.layout.albums_layout_item, fromKeys, toViewIds);
        // создаем адаптер и настраиваем список
        d0(albumsAdapter);

        return view;
    }

    @Override
    public void c0(ListView l, View v, int position, long id) {
        // AlbumsVideoFragment reads this index from albumsData when its view is created, so it
        // must be set before the transaction.
        selectedAlbumIndex = position;
        ApplicationActivity.currentSection = ApplicationActivity.Section.AlbumsVideo;
        ApplicationActivity.updateSection();
        AlbumsVideoFragment fragment = new AlbumsVideoFragment();
        k fragmentManager = (k) ApplicationActivity.activity.o();
        ApplicationActivity.fragmentTransaction = new b.n.a.a_2(fragmentManager);
        ApplicationActivity.fragmentTransaction.e(R.id.main_frame_layout, fragment);
        ApplicationActivity.fragmentTransaction.c();
    }

    @Override
    public void C() {
        super.C();
    }

    @Override
    public void E() {
        super.E();
    }

    @Override
    public void J(View view, Bundle savedInstanceState) {
        b0();
        albumsListView = d0;
        b0();
        // The empty view shows the message text until albumsData gets rows.
        TextView tv = (TextView) d0.getEmptyView();
        tv.setText(q().getString(R.string.message));
        Bundle bundle = i_3;
        // With no "create_new" flag the list is cleared and fetched again; pass false to keep the
        // rows already loaded.
        boolean createNewGroups = bundle.getBoolean("create_new", true);
        if (createNewGroups){
            albumsData.clear();
            VkApiClient vkApiClient = new VkApiClient();
            vkApiClient.request(vkApiClient.getAlbumsUrl(VkApiClient.API_URL),
                    VkApiClient.RequestType.ALBUMS_REQUEST, ApplicationActivity.context, null);
        }
    }

}

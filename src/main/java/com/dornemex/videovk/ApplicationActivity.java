/*
 * Main activity of the app. It hosts a navigation drawer that swaps fragments into
 * main_frame_layout and records the visible screen in currentSource. Static helpers use
 * currentSource to pick that screen's static video list, adapter and RecyclerView, so selection,
 * download, playback and popup-menu actions all work by row position in whatever list is showing.
 * Requests to the VK API (search, favourites, add, users.get) are built as query strings and
 * handed to VkApiClient. Banner and interstitial ads are shown until an in-app purchase removes
 * them, and that state persists as "Purchased" in the "Preferences" SharedPreferences file. Most
 * shared state is static and set in onCreate, so the static helpers assume onCreate has already
 * run.
 */
package com.dornemex.videovk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import app.download.VideoLoader.VideoAction;
import app.ui.albums.MyVideoAdapter;
import c.e.a.g1.fragment.DownloadsFragment;
import c.e.a.g1.fragment.FaveVideoFragment;
import c.e.a.g1.fragment.NewsVideoFragment;
import c.e.a.g1.fragment.SearchVideoFragment;
import c.e.a.g1.fragment.SettingsFragment;
import c.e.a.g1.fragment.VideoListFragment;
import app.friends.ui.FriendsFragment;
import app.friends.ui.albums.FriendAlbumsVideoFragment;
import app.friends.ui.albums.FriendVideoFragment;
import app.groups.GroupsFragment;
import app.groups.albums.GroupAlbumsVideoFragment;
import app.groups.albums.GroupVideoFragment;
import ui.video.AlbumsVideoFragment;
import ui.video.MyVideoFragment;
import ui.video.VideoFragment;
import ui.friends.StoriesVideoFragment;
import app.download.ActivityEventListener;
import app.download.DownloadManager;
import app.download.NotificationUtils;
import app.download.FileDownloader;
import app.download.VideoLoader;
import app.download.VkApiClient;
import app.download.util.FileNameUtils;
import app.util.ImageLoader;
import app.download.util.FileNameUtils.PreferredQuality;
import com.dornemex.videovk.util.storage.VideoStorage;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Clicks from views that route here reach onClick, which dispatches on the view id. The static
 * fields below are read and written by this class and by the fragment and loader classes, so the
 * whole screen shares one copy of this state.
 */
@SuppressWarnings("deprecation")
public class ApplicationActivity extends AppCompatActivity implements View.OnClickListener {

    /////////////////////////////////////////////////////////////////
    // Public Static Fields
    /////////////////////////////////////////////////////////////////
    public static Context context;
    /**
     * Holds the same object as context. It is used wherever an activity is required: inflating
     * layouts, reading resources, changing orientation and starting intents.
     */
    public static AppCompatActivity activity;
    public static NavigationView navigationView;
    public static DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle drawerToggle;
    public static Toolbar toolbar;
    /**
     * Set from the layout in onCreate and set to null by removeAds, so every later use checks for
     * null first.
     */
    public static AdView adView = null;
    /**
     * Stays null when ads were already purchased at startup and is set to null by removeAds;
     * showInterstitialAd then does nothing.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Set to true in onCreate and in removeAds, and cleared at the end of onResume. While it is
     * true, onResume skips the interstitial. The first resume after creation therefore shows none,
     * and later resumes do.
     */
    public static boolean adsReloadPending = false;
    /**
     * Reassigned from the "Preferences" file each time it is used, so it always points at that one
     * file.
     */
    public static SharedPreferences preferences;
    public static VideoStorage videoStorage;
    public static SettingsFragment settingsFragment;
    public static DownloadsFragment downloadsFragment;
    public static VideoView videoView;
    public static ProgressBar progressBar;
    /**
     * True while the in-app VideoView is playing. onBackPressed then stops playback and restores
     * the list instead of navigating.
     */
    public static boolean videoPlaying = false;
    /**
     * Toggled by the select menu item and forced back to false by updateMenuItems whenever the
     * screen changes.
     */
    public static boolean selectionMode = false;
    public static MenuItem searchMenuItem = null;
    public static MenuItem searchSettingsMenuItem = null;
    public static MenuItem downloadMenuItem = null;
    public static MenuItem selectMenuItem = null;
    public static SearchView searchView;
    public static boolean fullscreenVideo = false;
    public static boolean useOtherPlayer = false;
    /**
     * Selects which fragment's list, adapter and RecyclerView the static helpers return. It also
     * drives menu visibility and back navigation. Each navigation method sets it before committing
     * the new fragment.
     */
    public static Section currentSource = Section.MyVideo;
    /**
     * Shared by several navigation branches and reassigned every time, so it only ever refers to
     * the most recent transaction.
     */
    public static FragmentTransaction fragmentTransaction;
    public static FragmentManager fragmentManager;
    /**
     * A no-argument Handler posts to the looper of the thread that initializes this class. The
     * code posts its UI updates through it from worker threads.
     */
    public static Handler mainHandler = new Handler();
    public static String searchQuery;
    /**
     * Raw map with the keys query, sort, hd, adult, youtube, short and long. An empty map tells
     * searchVideos to rebuild it from the filter flags.
     */
    public static Map searchParams = new HashMap();
    /**
     * The sort flags are written together by the filter dialog. searchVideos writes the same
     * "sort" key for each flag that is set, so if several were true the last one checked
     * (relevance) would win.
     */
    public static boolean sortByDate;
    public static boolean sortByDuration;
    public static boolean sortByRelevance;
    public static boolean hdOnly;
    /**
     * Defaults to true, so a search sends adult=0 unless the user turns the switch off.
     */
    public static boolean adultFilter = true;
    public static boolean youtubeFilter;
    public static boolean shortFilter;
    public static boolean longFilter;
    /**
     * Holds adapter positions, not item ids. The batch download in onOptionsItemSelected passes
     * each one to VideoLoader.
     */
    public static ArrayList<Integer> selectedItems = new ArrayList<>();
    /**
     * Set by showVideoPopupMenu before the popup opens. The popup's click listener reads it when
     * an item is chosen.
     */
    public static int selectedPosition;
    public static ImageLoader imageLoader;
    public static boolean allLoaded;
    public static boolean storagePermissionRequested;

    /////////////////////////////////////////////////////////////////
    // Instance Fields
    /////////////////////////////////////////////////////////////////
    public MyVideoFragment myVideoFragment;
    /**
     * Set by the quality radio group in the batch download dialog. It is an instance field, so a
     * value chosen once carries over to the next dialog until a radio is changed again.
     */
    public PreferredQuality preferredQuality;
    public BillingClient billingClient;
    /**
     * Filled by onPurchasesUpdated. The consume button reads it, so it must be filled before that
     * button is used.
     */
    public List<Purchase> purchases;
    /**
     * True for 2000 ms after the first back press on a top-level screen. A second press inside
     * that window finishes the activity.
     */
    public boolean exitPressed = false;
    /**
     * Keyed by product id. onPurchasesUpdated fills it, and the disable-ads drawer item reads the
     * "video.vk.ads" entry to launch the billing flow.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Holds the youtube-dl update subscription so that onDestroy can dispose it together with
     * anything else added here.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    private static PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /////////////////////////////////////////////////////////////////
    // Class Methods
    /////////////////////////////////////////////////////////////////
    public static void searchVideos(String query, boolean isSearchClick) {
        // Builds and sends a video.search request. When isSearchClick is false the stored params
        // and the shown results are reset first. When it is true an existing non-empty
        // searchParams is sent unchanged, and the query argument only reaches the request through
        // searchQuery when the map is rebuilt. The page position comes from VideoLoader.offset and
        // the page size from VideoLoader.pageSize. The response is handled by VkApiClient under
        // SEARCH_VIDEO_REQUEST.
        Log.i("App", "Query: " + query);
        searchQuery = query;
        if (!isSearchClick) {
            searchParams.clear();
            // Old results are cleared and the adapter is notified before the request goes out, so
            // stale rows disappear at once. SearchVideoFragment must already have created its
            // static items and adapter.
            SearchVideoFragment.items.clear();
            SearchVideoFragment.adapter.notifyDataSetChanged();
        }
        VkApiClient client = new VkApiClient();
        // Rebuild from the flags. Example: query "cats" with sortByDate, adultFilter,
        // youtubeFilter and shortFilter set gives query=cats, sort=0, adult=0, youtube=true and
        // short=true.
        if (searchParams.isEmpty()) {
            searchParams = new HashMap();
            searchParams.put("query", searchQuery);
            if (sortByDate) {
                searchParams.put("sort", 0);
            }
            if (sortByDuration) {
                searchParams.put("sort", 1);
            }
            if (sortByRelevance) {
                searchParams.put("sort", 2);
            }
            if (hdOnly) {
                searchParams.put("hd", 1);
            }
            if (adultFilter) {
                searchParams.put("adult", 0);
            }
            if (youtubeFilter) {
                searchParams.put("youtube", true);
            }
            if (shortFilter) {
                searchParams.put("short", true);
            }
            if (longFilter) {
                searchParams.put("long", true);
            }
        }
        // From here on the map is serialized into a string of "&key=value" pairs. The order is q,
        // sort, hd, adult, then filters.
        Map params = searchParams;
        int offset = VideoLoader.offset;
        HashMap<String, String> requestParams = new HashMap<>();
        String request;
        if (params.containsKey("query")) {
            // Uri.encode percent-encodes the text, so "cat videos" becomes "&q=cat%20videos".
            request = "&q=" + Uri.encode(String.valueOf(params.get("query")));
        } else {
            request = "";
        }
        if (params.containsKey("sort")) {
            request = request + "&sort=" + params.get("sort");
        }
        if (params.containsKey("hd")) {
            request = request + "&hd=" + params.get("hd");
        }
        if (params.containsKey("adult")) {
            request = request + "&adult=" + params.get("adult");
        }
        // The youtube, short and long flags become one comma-separated filters value. Example:
        // youtube and long give "&filters=youtube,long", and only short gives "&filters=short".
        // When none are set the parameter is left out.
        String filters = params.containsKey("youtube") ? "youtube" : "";
        if (params.containsKey("short")) {
            filters = filters + (!filters.equals("") ? ",short" : "short");
        }
        if (params.containsKey("long")) {
            filters = filters + (!filters.equals("") ? ",long" : "long");
        }
        if (!filters.equals("")) {
            request = request + "&filters=" + filters;
        }
        // The base URL ends with "?" and the parameter string starts with "&". The two are stored
        // under separate keys, and how they are joined is up to VkApiClient.
        requestParams.put("url", "https://api.vk.com/method/video.search?");
        // Continuing the example with offset 0, this appends "&offset=0&count=", then the page
        // size, the API version and the access token. The full string becomes
        // "&q=cats&sort=0&adult=0&filters=youtube,short&offset=0&count=…".
        requestParams.put("parameters", new StringBuilder().append(request).append("&offset=").append(offset)
                .append("&count=").append(VideoLoader.pageSize).append("&v=").append(VkApiClient.apiVersion)
                .append("&access_token=").append(VkApiClient.accessToken).toString());
        client.sendRequest(requestParams, VkApiClient.RequestType.SEARCH_VIDEO_REQUEST, context, null);
    }

    /**
     * Shows the interstitial if one is ready. Otherwise it starts a load so that a later call can
     * show one. The log on the else branch fires when the load is requested, not when it
     * completes. After removeAds sets interstitialAd to null, this method does nothing.
     */
    public static void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                Log.i("App", "Show interstitial ad!");
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                Log.i("App", "Ad loaded!");
            }
        }
    }

    /**
     * Callback from consumeAsync. Any response code other than ERROR takes the success branch.
     * That branch sets "Purchased" to false only if the key already exists, so the next onCreate
     * shows ads again.
     */
    public static void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            Log.i("VideoVK", "Error consume!");
        } else {
            Log.i("VideoVK", "Sku has consumed!");

            preferences = context.getSharedPreferences("Preferences", MODE_PRIVATE);
            if (preferences.contains("Purchased")) {
                Log.i("VideoVK", "SP: Delete purchase");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("Purchased", false);
                editor.apply();
            }
        }
    }

    /**
     * Called once an ads purchase is confirmed. It hides the banner and sets both ad references to
     * null, so showInterstitialAd, onResume, onPause and onDestroy skip them from then on. It also
     * hides the drawer's disable-ads item. "Purchased" is saved as true even when adView was
     * already null.
     */
    public static void removeAds() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            // Keeps the next onResume from calling showInterstitialAd right after ads were
            // removed.
            adsReloadPending = true;
            adView = null;
            interstitialAd = null;
        }
        if (navigationView != null) {
            navigationView.getMenu().findItem(R.id.nav_disable_advertise).setVisible(false);
        }

        preferences = context.getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("Purchased", true);
        edit.apply();
    }

    /**
     * The purchases-updated listener given to the BillingClient builder, invoked after a billing
     * flow. It checks only OK results with a non-null list, and stops at the first completed ads
     * purchase so removeAds runs at most once per call.
     */
    public static void onAdsPurchaseQueried(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Object item : purchases) {
                if (item instanceof Purchase && isAdsPurchaseCompleted((Purchase) item)) {
                    removeAds();
                    break;
                }
            }
        }
    }

    /**
     * Only the "video.vk.ads" product in the PURCHASED state counts. A pending purchase does not
     * remove ads.
     */
    private static boolean isAdsPurchaseCompleted(Purchase purchase) {
        return TextUtils.equals("video.vk.ads", purchase.getSku())
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * Asks the billing service for details of the single "video.vk.ads" in-app product. The answer
     * goes to onPurchasesUpdated, which caches the details and checks what is already owned. The
     * activity's billingClient must already be connected.
     */
    public static void queryPurchases(ApplicationActivity applicationActivity) {
        final ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("video.vk.ads");
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(arrayList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        applicationActivity.billingClient.querySkuDetailsAsync(skuDetailsParams,
                applicationActivity::onPurchasesUpdated);
    }

    /**
     * On API 23 and above, both read and write storage permissions must be granted for this to
     * return true. Otherwise it shows a toast, replaces the content with a new SettingsFragment
     * and returns false. It does not request the permissions itself, and currentSource is left as
     * it was.
     */
    public static boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Toast.makeText(context, ""
                        + activity.getResources().getString(R.string.permissions), Toast.LENGTH_LONG)
                        .show();
                settingsFragment = new SettingsFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_frame_layout, settingsFragment);
                transaction.commit();
                return false;
            }

        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Order matters here. The static context, activity and fragmentManager are set first, because
     * the helpers and showMyVideo use them. setContentView must run before any findViewById.
     * Billing and ads are then set up, the player preference is read, the first screen is shown,
     * and youtube-dl is started last.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.drawer_layout);

        videoStorage = new VideoStorage(context);
        imageLoader = new ImageLoader();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Drawer wiring runs only when the layout contains drawer_layout. Without it,
        // onBackPressed and onNavigationItemSelected skip their drawer calls because of the same
        // null check.
        if (drawerLayout != null) {
            getSupportActionBar().setHomeButtonEnabled(true);  // enable home button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // show hamburger
            drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
                    R.string.drawer_toggle_open, R.string.drawer_toggle_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            drawerToggle.setDrawerIndicatorEnabled(true);
            // Tapping the toolbar's navigation icon opens the drawer directly, instead of going
            // through onOptionsItemSelected.
            toolbar.setNavigationOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));
        }
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        // Every drawer item is routed to onNavigationItemSelected. That method also serves as the
        // search submit path.
        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);

        // The new instance is not kept, so only its constructor's effects matter.
        new NotificationUtils();

        ///////////////////////////////////////////////////////////////
        // Billing purchase
        ///////////////////////////////////////////////////////////////
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(ApplicationActivity::onAdsPurchaseQueried)
                .build();
        // The builder's listener receives purchase updates after a billing flow.
        // enablePendingPurchases is set on the builder because the Play Billing library requires
        // it. Connection events go to an ActivityEventListener holding this activity.
        billingClient.startConnection(new ActivityEventListener(this));

        ///////////////////////////////////////////////////////////////
        // Start ads
        ///////////////////////////////////////////////////////////////
        adView = findViewById(R.id.ad_view);
        // Ads count as purchased only when "Purchased" is stored and true. The consume path resets
        // it to false, and removeAds sets it to true.
        preferences = context.getSharedPreferences("Preferences", MODE_PRIVATE);
        boolean adsPurchased = preferences.contains("Purchased") &&
                preferences.getBoolean("Purchased", false);

        // With ads purchased, the banner is hidden and the ad SDK is never initialized here, so no
        // interstitial is created.
        if (adsPurchased) {
            adView.setVisibility(View.GONE);
            navigationView.getMenu().findItem(R.id.nav_disable_advertise).setVisible(false);
        } else {
            MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // Loading a new ad each time one is closed means the next showInterstitialAd call
            // usually finds one ready.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    Log.d("App", "Ad's loaded");
                }

                @Override
                public void onAdOpened() {
                }
            });
            // The interstitial and the banner are both requested at once. The first interstitial
            // is still held back by adsReloadPending.
            interstitialAd.loadAd(new AdRequest.Builder().build());
            adView.loadAd(adRequest);
        }
        // Set on both branches so that the onResume that follows creation does not show an
        // interstitial.
        adsReloadPending = true;

        ///////////////////////////////////////////////////////////////
        // Check use other video player
        ///////////////////////////////////////////////////////////////
        preferences = context.getSharedPreferences("Preferences", MODE_PRIVATE);
        // When true, playVideo plays inside the app's VideoView. When false, playVideo hands the
        // URL to another app with an ACTION_VIEW intent. checkBoxClick writes this same key.
        useOtherPlayer = preferences.getBoolean("USE_OTHER_PLAYER", false);

        ///////////////////////////////////////////////////////////////
        // Init main layout
        ///////////////////////////////////////////////////////////////
        showMyVideo();
        // Looked up after showMyVideo. The fragment commit is asynchronous, so the activity's own
        // views are already in place.
        progressBar = findViewById(R.id.progressBar_action);

        // The update runs only if init succeeds. A YoutubeDLException just logs and leaves
        // youtube-dl uninitialized.
        try {
            YoutubeDL.getInstance().init(context);
            updateYoutubeDl();
        } catch (YoutubeDLException e) {
            Log.e("VideoVK", "failed to initialize youtubedl-android", e);
        }

        Log.d("App", "onCreate");
    }

    /**
     * Runs the youtube-dl update on a new thread and observes the result on the main thread. A
     * successful status is ignored, and an error shows an "update failed" toast. The Disposable is
     * kept so that onDestroy can cancel an update still running.
     */
    public final void updateYoutubeDl() {
        Disposable disposable = Observable.fromCallable(() -> YoutubeDL.getInstance().updateYoutubeDL(context))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                }, e -> Toast.makeText(context, "update failed", Toast.LENGTH_LONG).show());
        compositeDisposable.add(disposable);
    }

    /**
     * Stores the menu items in static fields so that updateMenuItems and onOptionsItemSelected can
     * change their visibility later. Select starts visible and download starts hidden.
     * updateMenuItems then corrects them for currentSource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchSettingsMenuItem = menu.findItem(R.id.video_search_settings);
        selectMenuItem = menu.findItem(R.id.select).setVisible(true);
        downloadMenuItem = menu.findItem(R.id.download).setVisible(false);

        // Getting reference to the SearchView from the action bar menu.
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(
                    activity.getComponentName()));
        }
        // Only submission is handled. Text changes return false, so typing alone never triggers a
        // search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // On another screen the query opens the Search screen first, as the drawer's Search item does.
                if (!currentSource.equals(Section.SearchVideo)) {
                    // Submitting from another screen first runs the drawer's Search branch.
                    // executePendingTransactions then carries out its commit synchronously, before
                    // searchVideos touches SearchVideoFragment's static items and adapter.
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_search));
                    getSupportFragmentManager().executePendingTransactions();
                }
                // A new query always starts at the first page.
                VideoLoader.offset = 0;
                searchVideos(query, false);
                // Returning false lets the SearchView also carry out its default handling of the
                // submitted query.
                return false;
            }
        });

        updateMenuItems();
        return true;
    }

    /**
     * Does nothing until all four menu items exist, that is, before onCreateOptionsMenu has run.
     * Select is hidden on screens without a selectable video list, search settings shows only on
     * SearchVideo, and search is hidden on list-less screens. Example: Downloads hides select,
     * search and settings; News hides select but shows search; SearchVideo shows all three.
     */
    public static void updateMenuItems() {
        if (searchMenuItem != null && selectMenuItem != null &&
                searchSettingsMenuItem != null && downloadMenuItem != null) {
            if (currentSource.equals(Section.News) || currentSource.equals(Section.Wall) ||
                    currentSource.equals(Section.Groups) || currentSource.equals(Section.Messages) ||
                    currentSource.equals(Section.Friends) || currentSource.equals(Section.Albums) ||
                    currentSource.equals(Section.GroupAlbums) ||
                    currentSource.equals(Section.FriendAlbums) || currentSource.equals(Section.Settings) ||
                    currentSource.equals(Section.Downloads) || currentSource.equals(Section.Stories)) {
                selectMenuItem.setVisible(false);
            } else {
                selectMenuItem.setVisible(true);
            }

            if (currentSource.equals(Section.SearchVideo)) {
                searchSettingsMenuItem.setVisible(true);
            } else {
                searchSettingsMenuItem.setVisible(false);
            }
            // Any screen change leaves selection mode and hides the download action, so a
            // selection never carries over to another list.
            selectionMode = false;
            downloadMenuItem.setVisible(false);
            if (currentSource.equals(Section.Groups) || currentSource.equals(Section.Friends) ||
                    currentSource.equals(Section.Albums) || currentSource.equals(Section.GroupAlbums) ||
                    currentSource.equals(Section.FriendAlbums) || currentSource.equals(Section.Settings) ||
                    currentSource.equals(Section.Downloads) || currentSource.equals(Section.Stories)) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final AlertDialog.Builder dialogBuilder;
        switch (item.getItemId()) {
            // Filter dialog. The controls are preset from the static flags, and OK copies them
            // back. Cancel closes the dialog without the copy.
            case R.id.video_search_settings:
                dialogBuilder = new AlertDialog.Builder(context);
                View alertView = activity.getLayoutInflater().inflate(R.layout.filter_layout, null);

                RadioButton sortByDateRadioButton = alertView.findViewById(R.id.rb_sort_date);
                sortByDateRadioButton.setChecked(sortByDate);

                RadioButton sortByDurationRadioButton = alertView.findViewById(R.id.rb_sort_durability);
                sortByDurationRadioButton.setChecked(sortByDuration);

                RadioButton sortByRelevanceRadioButton = alertView.findViewById(R.id.rb_sort_relevant);
                sortByRelevanceRadioButton.setChecked(sortByRelevance);

                Switch hdSwitch = alertView.findViewById(R.id.switch_hd);
                hdSwitch.setChecked(hdOnly);

                Switch adultSwitch = alertView.findViewById(R.id.switch_adult);
                adultSwitch.setChecked(adultFilter);

                CheckBox youtubeCheckBox = alertView.findViewById(R.id.chb_youtube);
                youtubeCheckBox.setChecked(youtubeFilter);

                CheckBox shortCheckBox = alertView.findViewById(R.id.chb_short);
                shortCheckBox.setChecked(shortFilter);

                CheckBox longCheckBox = alertView.findViewById(R.id.chb_long);
                longCheckBox.setChecked(longFilter);

                // Short and long are exclusive, so checking one clears the other. These listeners
                // write the static flags immediately, so such a change remains even if the dialog
                // is cancelled. Unchecking a box changes nothing until OK.
                shortCheckBox.setOnClickListener(view -> {
                    if (shortCheckBox.isChecked()) {
                        shortFilter = true;
                        longFilter = false;
                        longCheckBox.setChecked(false);
                    }
                });

                longCheckBox.setOnClickListener(view -> {
                    if (longCheckBox.isChecked()) {
                        shortFilter = false;
                        longFilter = true;
                        shortCheckBox.setChecked(false);
                    }
                });

                // Rebuilds searchParams from the flags without a "query" entry and does not run a
                // search. A later searchVideos call with isSearchClick false discards this map and
                // rebuilds it with the query. A call with true sends it as it is.
                dialogBuilder.setPositiveButton(R.string.ok, (di, i) -> {

                    sortByDate = sortByDateRadioButton.isChecked();
                    sortByDuration = sortByDurationRadioButton.isChecked();
                    sortByRelevance = sortByRelevanceRadioButton.isChecked();
                    hdOnly = hdSwitch.isChecked();
                    adultFilter = adultSwitch.isChecked();
                    youtubeFilter = youtubeCheckBox.isChecked();
                    shortFilter = shortCheckBox.isChecked();
                    longFilter = longCheckBox.isChecked();

                    searchParams = new HashMap();
                    if (sortByDate) {
                        searchParams.put("sort", 0);
                    }
                    if (sortByDuration) {
                        searchParams.put("sort", 1);
                    }
                    if (sortByRelevance) {
                        searchParams.put("sort", 2);
                    }
                    if (hdOnly) {
                        searchParams.put("hd", 1);
                    }
                    if (adultFilter) {
                        searchParams.put("adult", 0);
                    }
                    if (youtubeFilter) {
                        searchParams.put("youtube", true);
                    }
                    if (shortFilter) {
                        searchParams.put("short", true);
                    }
                    if (longFilter) {
                        searchParams.put("long", true);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.setView(alertView);
                dialogBuilder.show();

                break;

            // Batch download. Nothing happens without a selection, and a missing storage
            // permission ends the branch inside checkStoragePermission. Continue starts
            // VideoLoader.downloadVideo for each selected position with the chosen quality. If
            // preferredQuality is still null, Continue does nothing.
            case R.id.download:
                if (!selectedItems.isEmpty()) {
                    if (checkStoragePermission()) {
                        dialogBuilder = new AlertDialog.Builder(context);
                        alertView = activity.getLayoutInflater().inflate(R.layout.quality_selection, null);
                        dialogBuilder.setView(alertView);

                        TextView qualityTitle = alertView.findViewById(R.id.quality_title);
                        // Builds a title such as "<download text> 3 <files text>. <preferred
                        // quality text>" from string resources and the selection count.
                        qualityTitle.setText("" + activity.getResources()
                                .getString(R.string.download_dialog) + " " + selectedItems.size()
                                + " " + activity.getResources().getString(R.string.files)
                                + ". " + activity.getResources().getString(R.string.preferred_quality));
                        RadioGroup qualityGroup = alertView.findViewById(R.id.quality_group);

                        // Any checked id other than the three quality radios, including the
                        // cleared state of -1, sets preferredQuality back to null.
                        qualityGroup.setOnCheckedChangeListener((group, checkedId) -> {
                            switch (checkedId) {
                                case R.id.rb_high_quality:
                                    preferredQuality = PreferredQuality.HighQuality;
                                    break;
                                case R.id.rb_medium_quality:
                                    preferredQuality = PreferredQuality.MediumQuality;
                                    break;
                                case R.id.rb_low_quality:
                                    preferredQuality = PreferredQuality.LowQuality;
                                    break;
                                default:
                                    preferredQuality = null;
                                    break;
                            }
                        });

                        dialogBuilder.setPositiveButton("" + activity.getResources()
                                .getString(R.string.to_continue), (dialog, i) -> {
                            if (preferredQuality != null) {
                                for (int index = 0; index < selectedItems.size(); index++) {
                                    VideoLoader.downloadVideo(selectedItems.get(index), true, preferredQuality,
                                            VideoAction.Download);
                                }
                            }
                        });
                        dialogBuilder.setNegativeButton("" + activity.getResources()
                                .getString(R.string.cancel), (dialog, i) -> {

                        });
                        dialogBuilder.show();
                    }
                } else {
                    Toast.makeText(context, R.string.select_item, Toast.LENGTH_SHORT).show();
                }

                break;
            // Toggles selection mode, but only when the current screen has a non-empty list. Each
            // toggle clears selectedItems. When leaving selection mode, search stays hidden on
            // Groups and Friends and is shown elsewhere.
            case R.id.select:
                if (!getCurrentVideoList().isEmpty()) {
                    selectedItems.clear();
                    if (selectionMode) {
                        selectionMode = false;
                        downloadMenuItem.setVisible(false);
                        if (currentSource.equals(Section.Groups) || currentSource.equals(Section.Friends)) {
                            searchMenuItem.setVisible(false);
                        } else {
                            searchMenuItem.setVisible(true);
                        }
                    } else {
                        selectionMode = true;
                        downloadMenuItem.setVisible(true);
                        searchMenuItem.setVisible(false);
                    }
                    // A non-empty list exists only for sections that getCurrentAdapter maps to an
                    // adapter, so the adapter is non-null here. Notifying it makes every row
                    // rebind under the new selectionMode.
                    getCurrentAdapter().notifyDataSetChanged();
                }
                break;
        }
        // Every case falls through to the superclass, which decides the return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("VideoVK", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    /**
     * Removes every fragment the manager holds in one transaction. Because commit is asynchronous,
     * this removal is queued ahead of the replace the caller commits next, and the log may still
     * list the old fragments.
     */
    public void clearFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            transaction.remove(f);
        }
        transaction.commit();
        Log.i("App", "Fragments: " + fragmentManager.getFragments());
    }

    /**
     * Expects the clicked view to be a CheckBox. Its state becomes useOtherPlayer for this session
     * and is saved under "USE_OTHER_PLAYER" for the next launch.
     */
    public void checkBoxClick(View v) {
        preferences = context.getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        boolean checkBoxState = ((CheckBox) v).isChecked();
        useOtherPlayer = checkBoxState;
        editor.putBoolean("USE_OTHER_PLAYER", checkBoxState);
        editor.apply();
    }

    /**
     * The clicked control sits three levels below the row's root view. The RecyclerView maps that
     * root to an adapter position, which is toggled in selectedItems. Example: with [5, 2],
     * tapping row 2 finds index 1 and removes it, leaving [5]. Tapping row 7 adds it, giving [5,
     * 7].
     */
    public void selectionClick(View v) {
        int itemPosition = getCurrentRecyclerView().getChildAdapterPosition((View) v.getParent()
                .getParent().getParent());
        if (selectedItems.contains(itemPosition)) {
            // indexOf gives an index, so remove(int) here removes by index, not by value.
            selectedItems.remove(selectedItems.indexOf(itemPosition));
        } else {
            selectedItems.add(itemPosition);
        }
    }

    /**
     * Returns the live static adapter of the fragment for currentSource. It returns null for
     * sections without a video list, such as Friends, Groups, Downloads or Settings. The switch
     * must cover the same sections as getCurrentVideoList and getCurrentRecyclerView.
     */
    public static RecyclerView.Adapter getCurrentAdapter() {
        RecyclerView.Adapter adapter = null;
        switch (currentSource) {
            case SearchVideo:
                adapter = SearchVideoFragment.adapter;
                break;

            case News:
                adapter = NewsVideoFragment.adapter;
                break;

            case Wall:
                adapter = VideoListFragment.adapter;
                break;

            case MyVideo:
                adapter = VideoFragment.adapter;
                break;

            case FriendVideo:
                adapter = FriendVideoFragment.mAdapter;
                break;

            case FriendAlbumsVideo:
                adapter = FriendAlbumsVideoFragment.mAdapter;
                break;

            case GroupVideo:
                adapter = GroupVideoFragment.videoAdapter;
                break;

            case GroupAlbumsVideo:
                adapter = GroupAlbumsVideoFragment.albumsAdapter;
                break;

            case StoriesVideo:
                adapter = StoriesVideoFragment.adapter;
                break;

            case AlbumsVideo:
                adapter = AlbumsVideoFragment.adapter;
                break;

            case Fave:
                adapter = FaveVideoFragment.adapter;
                break;

            default:
                break;
        }
        return adapter;
    }

    /**
     * Returns the fragment's own static list, not a copy, so positions used by the download, play
     * and popup code index straight into what the screen shows. Unmapped sections get a new empty
     * list, which keeps isEmpty checks from failing.
     */
    public static ArrayList<Map<String, String>> getCurrentVideoList() {
        ArrayList<Map<String, String>> videoList = new ArrayList<>();
        switch (currentSource) {
            case SearchVideo:
                videoList = SearchVideoFragment.items;
                break;

            case News:
                videoList = NewsVideoFragment.items;
                break;

            case Wall:
                videoList = VideoListFragment.items;
                break;

            case MyVideo:
                videoList = VideoFragment.videoList;
                break;

            case FriendVideo:
                videoList = FriendVideoFragment.videoList;
                break;

            case FriendAlbumsVideo:
                videoList = FriendAlbumsVideoFragment.videoItems;
                break;

            case GroupVideo:
                videoList = GroupVideoFragment.videos;
                break;

            case GroupAlbumsVideo:
                videoList = GroupAlbumsVideoFragment.videos;
                break;

            case StoriesVideo:
                videoList = StoriesVideoFragment.albumStoriesList;
                break;

            case AlbumsVideo:
                videoList = AlbumsVideoFragment.albumVideoList;
                break;

            case Fave:
                videoList = FaveVideoFragment.items;
                break;

            default:
                break;
        }
        return videoList;
    }

    /**
     * Returns null for unmapped sections. Callers such as selectionClick, showVideoPopupMenu and
     * onVideoError call methods on the result without checking.
     */
    public static RecyclerView getCurrentRecyclerView() {
        RecyclerView recyclerView = null;
        switch (currentSource) {
            case SearchVideo:
                recyclerView = SearchVideoFragment.recyclerView;
                break;
            case News:
                recyclerView = NewsVideoFragment.recyclerView;
                break;
            case Wall:
                recyclerView = VideoListFragment.recyclerView;
                break;
            case MyVideo:
                recyclerView = VideoFragment.recyclerView;
                break;
            case FriendVideo:
                recyclerView = FriendVideoFragment.mRecyclerView;
                break;
            case FriendAlbumsVideo:
                recyclerView = FriendAlbumsVideoFragment.mRecyclerView;
                break;
            case GroupVideo:
                recyclerView = GroupVideoFragment.videoRecyclerView;
                break;
            case GroupAlbumsVideo:
                recyclerView = GroupAlbumsVideoFragment.albumsRecyclerView;
                break;
            case StoriesVideo:
                recyclerView = StoriesVideoFragment.recyclerView;
                break;
            case AlbumsVideo:
                recyclerView = AlbumsVideoFragment.recyclerView;
                break;
            case Fave:
                recyclerView = FaveVideoFragment.recyclerView;
                break;
            default:
                break;
        }
        return recyclerView;
    }

    /**
     * Fills fileSizeTV with the size of one quality's file. The URL is built on the caller's
     * thread and fetched on a new thread, and the result is posted to the main thread through
     * mainHandler. A missing key gives a null string, so new URL throws and the generic catch
     * prints it. An out-of-range position prints the position and the list size.
     */
    public static void checkFileSize(int position, String quality, TextView fileSizeTV, Button button) {
        try {
            URL url = new URL(getCurrentVideoList().get(position).get(quality));
            new Thread(() -> {
                try {
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.136 YaBrowser/20.2.1.248 Yowser/2.5 Yptp/1.46 Safari/537.36");
                    connection.setReadTimeout(30000);
                    // Opening the connection and reading only the Content-Length header is enough;
                    // the body is never read. The value is -1 when the server sends no length.
                    int fileSize = connection.getContentLength();
                    connection.disconnect();
                    float fileSizeInKB = fileSize / 1024.0f;
                    float fileSizeInMB = fileSizeInKB / 1024.0f;
                    // Rounds to two decimals. Example: 1,234,567 bytes is 1205.63 KB, then 1.1774
                    // MB, then 117.74 rounded to 118, giving "(1.18 MB)". A length of -1 rounds to
                    // 0.0.
                    double mbRound = Math.round(fileSizeInMB * 100.0) / 100.0;
                    String formattedSizeString = "(" + mbRound + " MB)";
                    mainHandler.post(() -> {
                        // A length of -1 or 0, and any file under about 5,243 bytes (0.005 MB,
                        // which rounds to 0.0), marks the option as unavailable and makes its
                        // button unclickable.
                        if (!(mbRound > 0.0)) {
                            button.setText(context.getString(R.string.video_is_unavailable));
                            button.setClickable(false);
                        } else {
                            fileSizeTV.setText(formattedSizeString);
                        }
                    });
                    Log.i("App", "Size: " + formattedSizeString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } catch (IndexOutOfBoundsException e) {
            System.err.println("position: " + position);
            System.err.println("data size: " + getCurrentVideoList().size());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error listener for the in-app VideoView. Only MEDIA_ERROR_UNKNOWN restores the list,
     * portrait orientation and toolbar and shows a toast. Returning true marks every error as
     * handled, so VideoView shows no error dialog of its own.
     */
    public static boolean onVideoError(MediaPlayer player, int what, int extra) {
        Log.i("App", "" + what);
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            videoView.setVisibility(View.GONE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getCurrentRecyclerView().setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            Toast.makeText(context, "Unspecified media player info", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * quality is a key in the item's map, such as "url_720", "other", "medium" or "high". A file
     * name is built from the position and URL, sanitized, and queued with the item's platform and
     * uuid. The interstitial is attempted even when the URL was malformed, since that exception is
     * only printed.
     */
    public static void downloadVideo(int position, String quality) {
        DownloadManager downloadManager = new DownloadManager();
        try {
            URL url = new URL(getCurrentVideoList().get(position).get(quality));
            downloadManager.addDownload(url, FileNameUtils.sanitizeFileName(FileNameUtils.buildFileName(position, url)),
                    (getCurrentVideoList().get(position)).get("platform"),
                    (getCurrentVideoList().get(position)).get("uuid"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        showInterstitialAd();
    }

    /**
     * All work is posted to the main thread because it builds dialogs and toasts. When
     * currentQuality is true, selectVideoUrl picks a URL and the download starts without a dialog;
     * a null result makes new URL throw, and that shows download_error. Otherwise a dialog offers
     * one button per quality key present on the item.
     */
    public static void showQualityDialog(int position, boolean currentQuality, PreferredQuality preferredQuality) {
        mainHandler.post(() -> {

            if (currentQuality) {
                try {
                    DownloadManager downloadManager = new DownloadManager();
                    String selectedVideoUrl = selectVideoUrl(position, preferredQuality,
                            VideoAction.Download);
                    URL url = new URL(selectedVideoUrl);

                    String fileName = FileNameUtils.buildFileName(position, url);
                    downloadManager.addDownload(url, FileNameUtils.sanitizeFileName(fileName),
                            (getCurrentVideoList().get(position)).get("platform"),
                            (getCurrentVideoList().get(position)).get("uuid"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
                }

            } else {

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                View view = activity.getLayoutInflater().inflate(R.layout.quality_choice, null);
                dialogBuilder.setView(view);
                dialogBuilder.setTitle(R.string.preferred_quality);
                dialogBuilder.setNegativeButton("" + activity.getResources().getString(R.string.cancel), (dialog, whichButton) -> {
                });

                final AlertDialog alertDialog = dialogBuilder.create();
                // Each button downloads its key and then cancels the dialog. The position is
                // captured at post time, so it must still point at the same item when the button
                // is pressed.
                Button quality240Button = view.findViewById(R.id.quality_btn_240p);
                TextView quality240TV = view.findViewById(R.id.tv_240p);
                quality240Button.setOnClickListener((View v) -> {
                    downloadVideo(position, "url_240");
                    alertDialog.cancel();
                });

                Button quality360Button = view.findViewById(R.id.quality_btn_360p);
                TextView quality360TV = view.findViewById(R.id.tv_360p);
                quality360Button.setOnClickListener((View v) -> {
                    downloadVideo(position, "url_360");
                    alertDialog.cancel();
                });

                Button quality480Button = view.findViewById(R.id.quality_btn_480p);
                TextView quality480TV = view.findViewById(R.id.tv_480p);
                quality480Button.setOnClickListener((View v) -> {
                    downloadVideo(position, "url_480");
                    alertDialog.cancel();
                });

                Button quality720Button = view.findViewById(R.id.quality_btn_720p);
                TextView quality720TV = view.findViewById(R.id.tv_720p);
                quality720Button.setOnClickListener((View v) -> {
                    downloadVideo(position, "url_720");
                    alertDialog.cancel();
                });

                Button quality1080Button = view.findViewById(R.id.quality_btn_1080p);
                TextView quality1080TV = view.findViewById(R.id.tv_1080p);
                quality1080Button.setOnClickListener((View v) -> {
                    downloadVideo(position, "url_1080");
                    alertDialog.cancel();
                });

                Button qualityOtherButton = view.findViewById(R.id.quality_btn_other);
                TextView qualityOtherTV = view.findViewById(R.id.tv_other_quality);
                qualityOtherButton.setOnClickListener((View v) -> {
                    downloadVideo(position, "other");
                    alertDialog.cancel();
                });

                Button qualityMediumButton = view.findViewById(R.id.quality_btn_medium);
                TextView qualityMediumTV = view.findViewById(R.id.tv_medium_quality);
                qualityMediumButton.setOnClickListener((View v) -> {
                    downloadVideo(position, "medium");
                    alertDialog.cancel();
                });

                Button qualityHighButton = view.findViewById(R.id.quality_btn_high);
                TextView qualityHighTV = view.findViewById(R.id.tv_high_quality);
                qualityHighButton.setOnClickListener((View view1) -> {
                    downloadVideo(position, "high");
                    alertDialog.cancel();

                });

                // Each option appears only when the item has that key. For each visible option a
                // background size lookup starts and later fills its text view, or disables the
                // button if the size comes back as zero.
                if ((getCurrentVideoList().get(position)).get("url_240") != null) {
                    quality240Button.setVisibility(View.VISIBLE);
                    quality240TV.setVisibility(View.VISIBLE);

                    checkFileSize(position, "url_240", quality240TV, quality240Button);
                } else {
                    quality240Button.setVisibility(View.GONE);
                    quality240TV.setVisibility(View.GONE);
                }


                if ((getCurrentVideoList().get(position)).get("url_360") != null) {
                    quality360Button.setVisibility(View.VISIBLE);
                    quality360TV.setVisibility(View.VISIBLE);

                    checkFileSize(position, "url_360", quality360TV, quality360Button);
                } else {
                    quality360Button.setVisibility(View.GONE);
                    quality360TV.setVisibility(View.GONE);
                }

                if ((getCurrentVideoList().get(position)).get("url_480") != null) {
                    quality480Button.setVisibility(View.VISIBLE);
                    quality480TV.setVisibility(View.VISIBLE);

                    checkFileSize(position, "url_480", quality480TV, quality480Button);
                } else {
                    quality480Button.setVisibility(View.GONE);
                    quality480TV.setVisibility(View.GONE);
                }

                if ((getCurrentVideoList().get(position)).get("url_720") != null) {
                    quality720Button.setVisibility(View.VISIBLE);
                    quality720TV.setVisibility(View.VISIBLE);

                    checkFileSize(position, "url_720", quality720TV, quality720Button);
                } else {
                    quality720Button.setVisibility(View.GONE);
                    quality720TV.setVisibility(View.GONE);
                }

                if ((getCurrentVideoList().get(position)).get("url_1080") != null) {
                    quality1080Button.setVisibility(View.VISIBLE);
                    quality1080TV.setVisibility(View.VISIBLE);

                    checkFileSize(position, "url_1080", quality1080TV, quality1080Button);
                } else {
                    quality1080Button.setVisibility(View.GONE);
                    quality1080TV.setVisibility(View.GONE);
                }

                if ((getCurrentVideoList().get(position)).get("other") != null) {
                    qualityOtherButton.setVisibility(View.VISIBLE);
                    qualityOtherTV.setVisibility(View.VISIBLE);

                    checkFileSize(position, "other", qualityOtherTV, qualityOtherButton);
                } else {
                    qualityOtherButton.setVisibility(View.GONE);
                    qualityOtherTV.setVisibility(View.GONE);
                }

                if ((getCurrentVideoList().get(position)).get("medium") != null) {
                    qualityMediumButton.setVisibility(View.VISIBLE);
                    qualityMediumTV.setVisibility(View.VISIBLE);

                    checkFileSize(position, "medium", qualityMediumTV, qualityMediumButton);
                } else {
                    qualityMediumButton.setVisibility(View.GONE);
                    qualityMediumTV.setVisibility(View.GONE);
                }

                if ((getCurrentVideoList().get(position)).get("high") != null) {
                    qualityHighButton.setVisibility(View.VISIBLE);
                    qualityHighTV.setVisibility(View.VISIBLE);

                    checkFileSize(position, "high", qualityHighTV, qualityHighButton);
                } else {
                    qualityHighButton.setVisibility(View.GONE);
                    qualityHighTV.setVisibility(View.GONE);
                }

                alertDialog.show();
            }
        });
    }

    /**
     * Picks a URL from the item's quality keys, trying them in a fixed fallback order. HighQuality
     * tries 1080, high, 720, 480, medium, 360, 240, other. MediumQuality never goes above 480: it
     * tries 480, medium, 360, 240, other. LowQuality tries 360, 240, other. Example: an item with
     * only url_720 gives url_720 for High but null for Medium or Low, which fall through to the
     * final return.
     */
    public static String selectVideoUrl(Integer position, PreferredQuality preferredQuality, VideoAction action) {
        if (preferredQuality != null) {
            if (preferredQuality.equals(PreferredQuality.HighQuality)) {
                if ((getCurrentVideoList().get(position)).get("url_1080") != null) {
                    return (getCurrentVideoList().get(position)).get("url_1080");
                } else if ((getCurrentVideoList().get(position)).get("high") != null) {
                    return (getCurrentVideoList().get(position)).get("high");
                } else if ((getCurrentVideoList().get(position)).get("url_720") != null) {
                    return (getCurrentVideoList().get(position)).get("url_720");
                } else if ((getCurrentVideoList().get(position)).get("url_480") != null) {
                    return (getCurrentVideoList().get(position)).get("url_480");
                } else if ((getCurrentVideoList().get(position)).get("medium") != null) {
                    return (getCurrentVideoList().get(position)).get("medium");
                } else if ((getCurrentVideoList().get(position)).get("url_360") != null) {
                    return (getCurrentVideoList().get(position)).get("url_360");
                } else if ((getCurrentVideoList().get(position)).get("url_240") != null) {
                    return (getCurrentVideoList().get(position)).get("url_240");
                } else if ((getCurrentVideoList().get(position)).get("other") != null) {
                    return (getCurrentVideoList().get(position)).get("other");
                }
            }

            if (preferredQuality.equals(PreferredQuality.MediumQuality)) {
                if ((getCurrentVideoList().get(position)).get("url_480") != null) {
                    return (getCurrentVideoList().get(position)).get("url_480");
                } else if ((getCurrentVideoList().get(position)).get("medium") != null) {
                    return (getCurrentVideoList().get(position)).get("medium");
                } else if ((getCurrentVideoList().get(position)).get("url_360") != null) {
                    return (getCurrentVideoList().get(position)).get("url_360");
                } else if ((getCurrentVideoList().get(position)).get("url_240") != null) {
                    return (getCurrentVideoList().get(position)).get("url_240");
                } else if ((getCurrentVideoList().get(position)).get("other") != null) {
                    return (getCurrentVideoList().get(position)).get("other");
                }
            }

            if (preferredQuality.equals(PreferredQuality.LowQuality)) {
                if ((getCurrentVideoList().get(position)).get("url_360") != null) {
                    return (getCurrentVideoList().get(position)).get("url_360");
                } else if ((getCurrentVideoList().get(position)).get("url_240") != null) {
                    return (getCurrentVideoList().get(position)).get("url_240");
                } else if ((getCurrentVideoList().get(position)).get("other") != null) {
                    return (getCurrentVideoList().get(position)).get("other");
                }
            }
        } else {
            // With no preference, the url_* keys are tried from 1080 down to 240. If none is
            // present, the "platform" entry must be non-null, because equals is called on it.
            // playVideo catches the NullPointerException this would raise.
            if ((getCurrentVideoList().get(position)).get("url_1080") != null) {
                return (getCurrentVideoList().get(position)).get("url_1080");
            } else if ((getCurrentVideoList().get(position)).get("url_720") != null) {
                return (getCurrentVideoList().get(position)).get("url_720");
            } else if ((getCurrentVideoList().get(position)).get("url_480") != null) {
                return (getCurrentVideoList().get(position)).get("url_480");
            } else if ((getCurrentVideoList().get(position)).get("url_360") != null) {
                return (getCurrentVideoList().get(position)).get("url_360");
            } else if ((getCurrentVideoList().get(position)).get("url_240") != null) {
                return (getCurrentVideoList().get(position)).get("url_240");
            } else if ((getCurrentVideoList().get(position)).get("platform").equals("Coub")) {
                // Coub qualities are only offered for downloading
                if (action.equals(VideoAction.Download)) {
                    // For downloads of this platform, high comes before medium. If neither exists,
                    // the code falls through to "other". For viewing, the method returns null, so
                    // playVideo opens the item's player page.
                    if ((getCurrentVideoList().get(position)).get("high") != null) {
                        return (getCurrentVideoList().get(position)).get("high");
                    } else if ((getCurrentVideoList().get(position)).get("medium") != null) {
                        return (getCurrentVideoList().get(position)).get("medium");
                    }
                } else {
                    return null;
                }
            }

            if ((getCurrentVideoList().get(position)).get("other") != null) {
                return (getCurrentVideoList().get(position)).get("other");
            } else {
                return null;
            }
        }
        return null;
    }

    public static void playVideo(int position) {
        try {
            String videoUrl = selectVideoUrl(position, null, VideoAction.View);
            if (videoUrl != null) {
                if (useOtherPlayer) {
                    // Posted to the main thread because this touches views. It switches to
                    // landscape, hides the list, toolbar and banner, and sizes the VideoView to
                    // the full display. onBackPressed and onVideoError undo these steps.
                    mainHandler.post(() -> {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        VideoFragment.recyclerView.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                        videoView = activity.findViewById(R.id.video_view);
                        videoView.setOnErrorListener(ApplicationActivity::onVideoError);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoPath(videoUrl);
                        MediaController mediaController = new MediaController(context);
                        videoView.setMediaController(mediaController);
                        mediaController.setMediaPlayer(videoView);
                        videoView.requestFocus(0);
                        DisplayMetrics display = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(display);
                        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                        // Width and height come from the current display metrics, and the left
                        // margin is reset, so the video fills the screen.
                        videoLayoutParams.width = display.widthPixels;
                        videoLayoutParams.height = display.heightPixels;
                        videoLayoutParams.leftMargin = 0;
                        videoView.setLayoutParams(videoLayoutParams);
                        videoView.start();
                        // onBackPressed reads this flag to stop playback instead of navigating.
                        videoPlaying = true;
                    });
                } else {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(Uri.parse(videoUrl), "video/*");
                    try {
                        activity.startActivity(videoIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                (getCurrentVideoList().get(position)).get("platform").equals("YouTube");
                (getCurrentVideoList().get(position)).get("platform").equals("Coub");

                // Items without a playable URL are opened by their "player" page address through a
                // generic view intent.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse((getCurrentVideoList().get(position)).get("player"))));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            mainHandler.post(() -> {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Builds the per-row popup and trims it to the screen. "add" stays only on SearchVideo. On
     * Fave only "remove_from_fave" stays, and elsewhere only "add_in_fave" stays. The row position
     * is found three parents above the menu button, so the row layout must keep that nesting. It
     * is stored in selectedPosition, which the listener reads.
     */
    public void showVideoPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        // Inflating popup menu from popup_menu.xml file
        popup.inflate(R.menu.popup_menu);

        if (!currentSource.equals(Section.SearchVideo)) {
            popup.getMenu().removeItem(R.id.add);
        }

        if (currentSource.equals(Section.Fave)) {
            popup.getMenu().removeItem(R.id.add_in_fave);
        } else {
            popup.getMenu().removeItem(R.id.remove_from_fave);
        }

        selectedPosition = getCurrentRecyclerView().getChildAdapterPosition((View)
                view.getParent().getParent().getParent());
        popup.setOnMenuItemClickListener(item -> {
            HashMap<String, String> params;
            VkApiClient client = new VkApiClient();
            switch (item.getItemId()) {
                case R.id.view_video:
                    // View on News goes through loadNewsVideo. Every other screen, including Wall,
                    // uses VideoLoader.downloadVideo with VideoAction.View.
                    if (currentSource.equals(Section.News)) {
                        VideoLoader.loadNewsVideo(ApplicationActivity.selectedPosition, VideoAction.View);
                    } else {
                        VideoLoader.downloadVideo(ApplicationActivity.selectedPosition,
                                false, null, VideoAction.View);
                    }
                    break;
                case R.id.download://Download video
                    // The download case needs storage permission. News and Wall items go through
                    // loadNewsVideo. Other items show the progress bar and go through
                    // VideoLoader.downloadVideo.
                    if (checkStoragePermission()) {
                        if (currentSource.equals(Section.News) || currentSource.equals(Section.Wall)) {
                            VideoLoader.loadNewsVideo(ApplicationActivity.selectedPosition,
                                    VideoAction.Download);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            VideoLoader.downloadVideo(ApplicationActivity.selectedPosition,
                                    false, null, VideoAction.Download);
                        }
                    }
                    break;
                case R.id.remove_from_fave:
                    String id = (String) (ApplicationActivity.getCurrentVideoList()
                            .get(ApplicationActivity.selectedPosition)).get("id");
                    String owner_id = (String) (ApplicationActivity.getCurrentVideoList()
                            .get(ApplicationActivity.selectedPosition)).get("owner_id");
                    params = new HashMap<>();
                    // fave.removeVideo and fave.addVideo take the item's owner_id and id.
                    // video.add below instead sends target_id as the current user, with the item's
                    // id as video_id.
                    params.put("url", "https://api.vk.com/method/fave.removeVideo?");
                    params.put("parameters", new StringBuilder().append("&owner_id=")
                            .append(owner_id).append("&id=").append(id).append("&v=")
                            .append(VkApiClient.apiVersion).append("&access_token=")
                            .append(VkApiClient.accessToken).toString());
                    client.sendRequest(params,
                            VkApiClient.RequestType.FAVE_REMOVE_REQUEST, context, null);
                    break;
                case R.id.add_in_fave:
                    id = (String) (ApplicationActivity.getCurrentVideoList()
                            .get(ApplicationActivity.selectedPosition)).get("id");
                    owner_id = (String) (ApplicationActivity.getCurrentVideoList()
                            .get(ApplicationActivity.selectedPosition)).get("owner_id");
                    params = new HashMap<>();
                    params.put("url", "https://api.vk.com/method/fave.addVideo?");
                    params.put("parameters", new StringBuilder().append("&owner_id=")
                            .append(owner_id).append("&id=").append(id).append("&v=")
                            .append(VkApiClient.apiVersion).append("&access_token=")
                            .append(VkApiClient.accessToken).toString());
                    client.sendRequest(params,
                            VkApiClient.RequestType.FAVE_ADD_REQUEST, context, null);
                    break;
                case R.id.add:
                    id = (String) (ApplicationActivity.getCurrentVideoList()
                            .get(ApplicationActivity.selectedPosition)).get("id");
                    owner_id = (String) (ApplicationActivity.getCurrentVideoList()
                            .get(ApplicationActivity.selectedPosition)).get("owner_id");
                    params = new HashMap<>();
                    params.put("url", "https://api.vk.com/method/video.add?");
                    params.put("parameters", new StringBuilder().append("&target_id=")
                            .append(VkApiClient.currentUserId).append("&video_id=").append(id)
                            .append("&owner_id=").append(owner_id).append("&v=")
                            .append(VkApiClient.apiVersion).append("&access_token=")
                            .append(VkApiClient.accessToken).toString());
                    client.sendRequest(params,
                            VkApiClient.RequestType.ADD_REQUEST, context, null);
                    break;
            }
            // Returning false reports the click as not consumed.
            return false;
        });
        popup.show(); //showing popup menu
    }

    /**
     * Resumes the banner and shows or loads an interstitial unless adsReloadPending is set. It
     * also requests users.get with photo_200 on every resume. Example: onCreate sets the flag, so
     * the first resume skips the interstitial and clears the flag; returning from the background
     * later shows one.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        if (!adsReloadPending) {
            showInterstitialAd();
        }

        VkApiClient client = new VkApiClient();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", "https://api.vk.com/method/users.get?");
        params.put("parameters", new StringBuilder().append("&fields=photo_200&v=")
                .append(VkApiClient.apiVersion).append("&access_token=")
                .append(VkApiClient.accessToken).toString());
        client.sendRequest(params, VkApiClient.RequestType.USERS_REQUEST, context, null);

        // Cleared after the check, so only the one resume after creation or after removeAds is
        // skipped.
        adsReloadPending = false;

        Log.d("App", "onResume");
    }

    /**
     * Pauses the banner and the in-app video, if either exists. The playback state and
     * videoPlaying flag stay as they are.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        if (videoView != null) {
            videoView.pause();
        }

        Log.d("App", "onPause");
    }

    /**
     * A second press within 2000 ms clears the My Video and album lists and finishes the activity.
     * An open drawer is closed, but handling continues. Playing video is stopped and the list
     * restored. Otherwise nested screens go back to their parent, and top-level screens start the
     * exit window.
     */
    @Override
    public void onBackPressed() {
        if (exitPressed) {
            VideoFragment.videoList.clear();
            VideoFragment.loadedVideoList.clear();
            AlbumsVideoFragment.albumVideoList.clear();
            AlbumsVideoFragment.loadedVideoList.clear();
            finish();
            return;
        }

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        if (videoPlaying) {
            videoPlaying = false;
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Restores VideoFragment's list, the same one playVideo hid, along with the toolbar
            // and the banner.
            VideoFragment.recyclerView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
        } else {
            switch (currentSource) {
                case StoriesVideo:
                    showStories();
                    break;

                case FriendVideo:
                    showFriends();
                    break;

                case Group:
                case GroupVideo:
                case GroupAlbums:
                    showGroups();
                    break;

                // Returns to the group screen using the static GroupsFragment.groupFragment, with
                // create_new false. It then switches the static MyVideoFragment pager to page 1.
                case GroupAlbumsVideo:
                    currentSource = Section.Group;
                    clearFragments();
                    Bundle groupAlbumsVideoArg = new Bundle();
                    groupAlbumsVideoArg.putBoolean("create_new", false);
                    GroupsFragment.groupFragment.setArguments(groupAlbumsVideoArg);
                    FragmentTransaction groupTransaction = getSupportFragmentManager().beginTransaction();
                    groupTransaction.replace(R.id.main_frame_layout, GroupsFragment.groupFragment);
                    groupTransaction.commit();
                    MyVideoFragment.viewPager.setCurrentItem(1);
                    break;

                // Reuses the existing myVideoFragment with create_new false, unlike showMyVideo,
                // which passes true. It then selects pager page 1.
                case AlbumsVideo:
                    currentSource = Section.MyVideo;
                    clearFragments();
                    Bundle albumsVideoArg = new Bundle();
                    albumsVideoArg.putBoolean("create_new", false);
                    myVideoFragment.setArguments(albumsVideoArg);
                    FragmentTransaction myVideoTransaction = getSupportFragmentManager().beginTransaction();
                    myVideoTransaction.replace(R.id.main_frame_layout, myVideoFragment);
                    myVideoTransaction.commit();
                    MyVideoFragment.viewPager.setCurrentItem(1);
                    break;

                default:
                    // A new Handler resets the flag after 2000 ms. A press inside that window
                    // finishes the activity at the top of this method.
                    exitPressed = true;
                    Toast.makeText(context, R.string.press_exit_twice, Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(() -> exitPressed = false, 2000);
                    break;
            }
        }
    }

    /**
     * Disposes the youtube-dl update subscription so that it cannot call back into a destroyed
     * activity. It also destroys the banner if ads were not removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();

        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * del_btn removes the download shown in the row that contains the button. button_consume
     * consumes the "video.vk.ads" purchase, which needs purchases to have been filled by
     * onPurchasesUpdated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_popup_menu_button:
                showVideoPopupMenu(v);
                break;
            case R.id.video_item_relative_layout:
                Log.i("VideoVK", "WORKING");
                break;
            case R.id.del_btn:
                FileDownloader.removeDownloadAt(
                        DownloadsFragment.downloadsListView.getPositionForView(v));
                break;
            case R.id.button_consume:
                if (billingClient != null) {
                    // Consume in-app items by token
                    String token = "";
                    // If several purchases match, the token of the last one is used. If none
                    // match, the token stays as the empty string it was given.
                    for (int i = 0; i < purchases.size(); i++) {
                        String productID = purchases.get(i).getSku();
                        if (TextUtils.equals("video.vk.ads", productID)) {
                            token = purchases.get(i).getPurchaseToken();
                            purchases.get(i).getDeveloperPayload();
                        }
                    }

                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
                    // The result goes to onConsumeResponse, which resets the stored "Purchased"
                    // flag.
                    billingClient.consumeAsync(consumeParams, ApplicationActivity::onConsumeResponse);
                }

                break;
        }
    }

    /**
     * Closes the drawer, then opens the chosen screen. Each screen clears all fragments, sets
     * currentSource, updates the menu and commits a replacement into main_frame_layout. Returning
     * false means the NavigationView does not mark the item as selected.
     */
    @SuppressWarnings("unchecked")
    @SuppressLint("NonConstantResourceId")
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        switch (id) {
            case R.id.nav_news: {
                clearFragments();
                currentSource = Section.News;
                updateMenuItems();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_frame_layout, new NewsVideoFragment());
                transaction.commit();
                break;
            }
            // Search also resets VideoLoader.offset and MyVideoAdapter.loadingMore, so the new
            // screen starts paging from the first page.
            case R.id.nav_search:
                clearFragments();
                currentSource = Section.SearchVideo;
                updateMenuItems();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_frame_layout, new SearchVideoFragment());
                fragmentTransaction.commit();
                updateMenuItems();
                VideoLoader.offset = 0;
                MyVideoAdapter.loadingMore = false;
                break;
            case R.id.nav_my_video:
                showMyVideo();
                break;
            case R.id.nav_friends:
                showFriends();
                break;
            case R.id.nav_groups:
                showGroups();
                break;
            case R.id.nav_stories:
                showStories();
                break;
            case R.id.nav_downloads:
                clearFragments();
                currentSource = Section.Downloads;
                updateMenuItems();
                downloadsFragment = new DownloadsFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_frame_layout, downloadsFragment);
                fragmentTransaction.commit();
                break;
            case R.id.nav_fave: {
                clearFragments();
                currentSource = Section.Fave;
                updateMenuItems();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_frame_layout, new FaveVideoFragment());
                transaction.commit();
                break;
            }
            case R.id.nav_settings:
                clearFragments();
                currentSource = Section.Settings;
                updateMenuItems();
                settingsFragment = new SettingsFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_frame_layout, settingsFragment);
                fragmentTransaction.commit();
                break;

            // Launches the purchase with SkuDetails cached by onPurchasesUpdated. That entry
            // exists only after the details query has answered. The result arrives at
            // onAdsPurchaseQueried.
            case R.id.nav_disable_advertise:
                String disableAdsID = "video.vk.ads";
                SkuDetails disableAdsSkuDetails = skuDetailsMap.get(disableAdsID);
                BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(disableAdsSkuDetails)
                        .build();
                billingClient.launchBillingFlow(activity, billingParams);
                break;
        }
        // Runs after every item, so the menu matches the final currentSource even for branches
        // that did not call it.
        updateMenuItems();
        return false;
    }

    /**
     * Each show method clears the fragments, sets the section and refreshes the menu before
     * committing its fragment. That way menu visibility and the list helpers match the screen
     * being opened.
     */
    public void showFriends() {
        clearFragments();
        currentSource = Section.Friends;
        updateMenuItems();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, new FriendsFragment());
        transaction.commit();
    }

    public void showGroups() {
        clearFragments();
        currentSource = Section.Groups;
        updateMenuItems();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, new GroupsFragment());
        transaction.commit();
    }

    /**
     * A new MyVideoFragment with create_new true is kept in myVideoFragment. onBackPressed later
     * reuses it with create_new false when returning from albums.
     */
    public void showMyVideo() {
        clearFragments();
        currentSource = Section.MyVideo;
        updateMenuItems();
        myVideoFragment = new MyVideoFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("create_new", true);
        myVideoFragment.setArguments(arg);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, myVideoFragment);
        transaction.commit();
    }

    /**
     * The Stories section uses ui.friends.FriendsFragment, a different class from the Friends
     * screen's app.friends.ui.FriendsFragment.
     */
    public void showStories() {
        clearFragments();
        currentSource = Section.Stories;
        updateMenuItems();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, new ui.friends.FriendsFragment());
        transaction.commit();
    }

    /**
     * Values of currentSource. A new section with a video list must be added to getCurrentAdapter,
     * getCurrentVideoList and getCurrentRecyclerView together, and placed in the right groups in
     * updateMenuItems.
     */
    public enum Section {
        SearchVideo, News, Wall, MyVideo, Messages, MessagesVideo, Friends, Friend, FriendVideo,
        FriendAlbums, FriendAlbumsVideo, Groups, Group, GroupVideo, GroupAlbums, GroupAlbumsVideo,
        Stories, StoriesVideo, Albums, AlbumsVideo, Fave, Downloads, Settings
    }

    /**
     * Receives the SkuDetails query result from queryPurchases, not a purchase update. On OK, it
     * caches each detail by product id. For each detail it re-reads the owned purchases through
     * queryPurchasesList and calls removeAds for every completed ads purchase.
     */
    public void onPurchasesUpdated(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                purchases = queryPurchasesList();
                for (int i = 0; i < purchases.size(); i++) {
                    if (isAdsPurchaseCompleted(purchases.get(i))) {
                        Log.i("VideoVK", "Sku has already purchased!");
                        removeAds();
                    }
                }
            }
        }
    }

    ////////////////////////////////////////////////
    // Query purchases
    ////////////////////////////////////////////////
    public final List<Purchase> queryPurchasesList() {
        // Uses the billing client's synchronous in-app purchase query and returns its list.
        // Callers replace purchases with this result.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        return purchasesResult.getPurchasesList();
    }
}

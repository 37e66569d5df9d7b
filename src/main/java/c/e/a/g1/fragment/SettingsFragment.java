/*
 * Settings screen with four rows: download location, other player, about, and sign out. Choosing
 * the location first secures storage permission, through requestStoragePermission and
 * onRequestPermissionsResult. It then opens a directory dialog that browses either File paths
 * under external storage or DocumentFile trees from the system folder picker, keeping displayNames
 * index-aligned with filePaths or documentFiles. Confirming the dialog, or a successful picker
 * result, writes the path and the is_ext_sd_card flag to the "Preferences" store and updates the
 * first row. isExtSdCard chooses which browsing mode the dialog's clicks use.
 */
package c.e.a.g1.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import app.download.VkApiClient;

import app.video.core.ui.adapter.SettingsAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment {

    public Context context;
    public ListView settingsListView;
    public AlertDialog.Builder dialogBuilder;
    public ArrayList<Map<String,Object>> settingsItems = new ArrayList<>();
    public Map<String,Object> settingsItem = new HashMap<>();
    /**
     * fromKeys and toViews pair by index: the first key fills the first text view and the second
     * key fills the second.
     */
    public String[] fromKeys = {"firstTextView","secondTextView"};
    public final int[] toViews = {com.dornemex.videovk.R.id.firstTextView, com.dornemex.videovk.R.id.secondTextView};
    public SimpleAdapter adapter;

    /**
     * Only defaultPath, the external storage root, has an initializer. downloadPath stays null
     * until onCreateView finds a saved path or onActivityResult stores a picked tree URI.
     */
    public static String downloadPath,defaultPath = Environment.getExternalStorageDirectory().getPath();

    /**
     * True while the dialog browses DocumentFile trees and false for File paths; onCreateView
     * loads it from "is_ext_sd_card".
     */
    public static boolean isExtSdCard;
    public SharedPreferences preferences;
    public static AppCompatActivity activity;

    /**
     * displayNames is the directory adapter's own list. filePaths, used in File mode, and
     * documentFiles, used in tree mode, hold entries at the same indices, so a click position
     * selects the matching entry in whichever list the current mode fills.
     */
    public List<String> displayNames = new ArrayList<>();
    public List<String> filePaths = new ArrayList<>();
    public List<DocumentFile> documentFiles = new ArrayList<>();
    public File currentDir = new File("/");
    public DocumentFile currentDocument;
    public ListView directoryListView;
    public ArrayAdapter<String> directoryAdapter;
    /**
     * True while the dialog shows its top-level choice; neither browse method adds a ".." row
     * while it is set.
     */
    public boolean atRoot;

    /**
     * The location the dialog would save: a file system path in File mode or a URI string in tree
     * mode.
     */
    public String currentPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dornemex.videovk.R.layout.settings_layout, container, false);
        context = ApplicationActivity.context;
        activity = ApplicationActivity.activity;
        setHasOptionsMenu(true);

        // In this store, "path_audio_download" holds the chosen location and "is_ext_sd_card"
        // holds its mode.
        preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // settingsItems is an instance field and onCreateView can run again for the same fragment,
        // so it is emptied first. The rows are added in the order the click handler's positions 0
        // to 3 expect.
        settingsItems.clear();
        settingsItem = new HashMap<>();
        settingsItem.put("firstTextView", getResources().getString(com.dornemex.videovk.R.string.download_path));
        settingsItem.put("secondTextView", "" + preferences.getString("path_audio_download",""));
        settingsItems.add(settingsItem);

        settingsItem = new HashMap<>();
        settingsItem.put("firstTextView", getResources().getString(com.dornemex.videovk.R.string.other_player));
        settingsItems.add(settingsItem);


        settingsItem = new HashMap<>();
        settingsItem.put("firstTextView", getResources().getString(com.dornemex.videovk.R.string.about));
        settingsItems.add(settingsItem);

        settingsItem = new HashMap<>();
        settingsItem.put("firstTextView", getResources().getString(com.dornemex.videovk.R.string.offline_button));
        // With no saved names, this row shows a single space.
        settingsItem.put("secondTextView",  "" +preferences.getString(VkApiClient.firstNameKey,"")+" "+preferences.getString(VkApiClient.lastNameKey,""));
        settingsItems.add(settingsItem);

        settingsListView = view.findViewById(com.dornemex.videovk.R.id.setingsListView);
        adapter = new SettingsAdapter(context, settingsItems, com.dornemex.videovk.R.layout.settings_layout_item, fromKeys, toViews);
        settingsListView.setAdapter(adapter);

        // Positions follow the order the rows were added above; position 1 has no action.
        settingsListView.setOnItemClickListener((parent, view1, position, id) -> {
            switch (position){
                //Download path
                case 0:
                    requestStoragePermission();
                    break;
                //Other Player
                case 1:

                    break;
                //About App
                case 2:
                    showAboutDialog();
                    break;
                //Offline
                case 3:
                    // The session is signed out before the hosting activity is finished.
                    LoginActivity.signOut();
                    ApplicationActivity.activity.finish();
                    break;
            }
        });

        // An empty saved path leaves downloadPath as it was, which is null on first use.
        String playlistPath = preferences.getString("path_audio_download","");
        isExtSdCard = preferences.getBoolean("is_ext_sd_card",false);

        if (!playlistPath.equals("")) {
            downloadPath = playlistPath;
        }

        return  view;
    }

    /**
     * Builds the about dialog from its layout. The text view gets the app name plus the version
     * name from the package manager, and the rate button calls openRateApp. The OK listener is
     * empty, so the button only dismisses the dialog. If the package lookup fails, the error is
     * printed and the text keeps its layout value.
     */
    public void showAboutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = activity.getLayoutInflater().inflate(com.dornemex.videovk.R.layout.about, null);
        builder.setView(dialogView);
        DialogInterface.OnClickListener positiveButtonClick = (dialog, which) -> {

        };
        builder.setPositiveButton("Ok", positiveButtonClick);
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            TextView nameTextView = dialogView.findViewById(com.dornemex.videovk.R.id.about_textView);
            nameTextView.setText((getResources().getString(com.dornemex.videovk.R.string.about_name))+" ("+versionName+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Button rateBtn = dialogView.findViewById(com.dornemex.videovk.R.id.rate_app);
        rateBtn.setText(getResources().getString(com.dornemex.videovk.R.string.rate_app));
        rateBtn.setOnClickListener(this::openRateApp);
        builder.show();

    }

    /**
     * Tree-mode listing. A non-directory changes nothing. For a directory, currentDocument and
     * currentPath are set first, and the list is rebuilt only when listFiles returns non-null,
     * holding its readable subdirectories plus an optional ".." row.
     */
    public void browseDocument(DocumentFile document){
        if (document.isDirectory()) {
            currentDocument = document;
            currentPath = "" + currentDocument.getUri();
            if (currentDocument.listFiles() != null) {
                DocumentFile[] files = currentDocument.listFiles();
                displayNames.clear();
                documentFiles.clear();
                if ((currentDocument.getParentFile() != null) && (!atRoot)) {
                    if (!currentDocument.getUri().equals(downloadPath)) {
                        displayNames.add("..");
                        // This placeholder only keeps documentFiles aligned with displayNames;
                        // clicks on ".." are resolved by name before documentFiles is read, so it
                        // is never browsed.
                        documentFiles.add(DocumentFile.fromSingleUri(context, Uri.parse("..")));
                    }
                }
                for (DocumentFile file : files) {
                    // Plain files are never listed; only directories are offered as download
                    // targets.
                    if (file.isDirectory() && file.canRead()) {
                        displayNames.add(file.getName());
                        documentFiles.add(file);
                    }
                }
                directoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * File-mode counterpart of browseDocument: lists readable, non-hidden subdirectories into
     * displayNames and their absolute paths into filePaths. A ".." row is added unless the dialog
     * is at its root, the directory has no parent, or it is defaultPath, so browsing never rises
     * above the storage root.
     */
    public void browseDirectory(File currentDir){
        if (currentDir.isDirectory()) {
            this.currentDir = currentDir;
            currentPath = this.currentDir.getPath();
            if (this.currentDir.listFiles() != null) {
                File[] files = this.currentDir.listFiles();
                displayNames.clear();
                filePaths.clear();
                if ((this.currentDir.getParent() != null) && !atRoot) {
                    if (!this.currentDir.getPath().equals(defaultPath)) {
                        displayNames.add("..");
                        filePaths.add("..");
                    }
                }
                for (File file : files) {
                    if (file.isDirectory() &&
                            (file.canRead() && !file.isHidden())) {
                        displayNames.add(file.getName());
                        filePaths.add(file.getAbsolutePath());
                    }
                }
                directoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * checkSelfPermission returns 0 when granted and -1 when denied, so the sum is non-zero if
     * either permission is missing. For example, read granted and write denied gives 0 + -1 = -1.
     * Below API 23 the status stays 0 and the path dialog opens directly.
     */
    public void requestStoragePermission() {
        int accessStatus = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            accessStatus = ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") +
                    ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if(accessStatus != 0)
        {
            // Every branch requests the same two permissions with request code 1, whatever the
            // rationale checks return; the answer arrives in onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        !activity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"},1);
                } else {
                    this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"},1);
                }
            } else {
                this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"},1);
            }
            // Static flag on ApplicationActivity; the path dialog's OK handler sets it back to
            // false.
            ApplicationActivity.storagePermissionRequested = true;
        } else {
            showPathDialog();
        }
    }

    /**
     * Takes a View because it serves as the about dialog's rate button listener; it opens the
     * app's store page through an ACTION_VIEW intent.
     */
    public void openRateApp(View view){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.example.videoapp"));
                startActivityForResult(i, -1);
    }

    /**
     * Its signature matches DialogInterface.OnClickListener, so the hint dialog uses it as its OK
     * listener. ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory tree, and the chosen URI
     * returns in onActivityResult under the requestCode field.
     */
    public void launchFolderPicker(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, requestCode);
    }

    /**
     * Reached when no writable saved tree exists; OK opens the system folder picker and Cancel
     * just closes the dialog.
     */
    public void showPathHintDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        final View dialogView = getActivity().getLayoutInflater().inflate(com.dornemex.videovk.R.layout.path_hint_layout, null);
        builder.setView(dialogView);
        DialogInterface.OnClickListener positiveButtonClick = this::launchFolderPicker;
        builder.setPositiveButton("Ok", positiveButtonClick);
        DialogInterface.OnClickListener negativeButtonClick = (dialog, which) -> {

        };
        builder.setNegativeButton("Cancel", negativeButtonClick);
        builder.show();
    }

    /**
     * Builds the location dialog anew on each call. Its adapter wraps displayNames itself, so the
     * browse methods only refill that list and notify. It opens at the root with one entry and
     * currentPath set to defaultPath, so confirming without browsing saves the storage root.
     */
    public void showPathDialog(){
        dialogBuilder = new AlertDialog.Builder(context);

        final View dialogView = getActivity().getLayoutInflater().inflate(com.dornemex.videovk.R.layout.path_dialog,null);
        dialogBuilder.setView(dialogView);
        currentPath = defaultPath;
        directoryListView = dialogView.findViewById(com.dornemex.videovk.R.id.directoryListView);
        directoryAdapter = new ArrayAdapter<>(context,android.R.layout.simple_list_item_1,displayNames);
        directoryListView.setAdapter(directoryAdapter);
        displayNames.clear();
        filePaths.clear();
        displayNames.add("SD Card");
        atRoot = true;
        // Routing depends on atRoot and isExtSdCard. At the root, position 0 enters File mode at
        // defaultPath, position 1 enters tree mode, and other positions are ignored. Below the
        // root, ".." goes up in the current mode, File mode browses the stored path, and tree mode
        // falls through to browseDocument with the stored DocumentFile.
        directoryListView.setOnItemClickListener((parent, view, position, id) -> {
            DocumentFile selectedFile;
            if (atRoot){
                if (position == 0){
                    atRoot = false;
                    isExtSdCard = false;
                    File selectedFile1 = new File(defaultPath);
                    browseDirectory(selectedFile1);
                    return;
                }
                if (position == 1){
                    // On the first switch to tree mode, openDownloadPath either lists the saved
                    // tree or sends the user to the picker.
                    if (!isExtSdCard){
                        isExtSdCard = true;
                        atRoot = false;
                        openDownloadPath();
                        return;
                    }
                    else {
                        String dialogPath = downloadPath;
                        atRoot = false;
                        // With no known downloadPath there is no tree to open, so the saved tree
                        // or the picker is used instead.
                        if (dialogPath == null){
                            openDownloadPath();
                            return;
                        }
                        currentPath = dialogPath;
                        selectedFile = DocumentFile.fromTreeUri(context, Uri.parse(dialogPath));
                        // An unwritable tree is not listed, but currentPath has already been set
                        // to it.
                        if (!selectedFile.canWrite()){
                            return;
                        }
                    }
                }
                else {
                    return;
                }
            } else {
                if (displayNames.get(position).equals("..")) {
                    if (isExtSdCard) {
                        browseParentDocument();
                        return;
                    }
                    browseParentDirectory();
                    return;
                }
                else if (!isExtSdCard){
                    currentPath = filePaths.get(position);
                    File selectedFile1 = new File(currentPath);
                    browseDirectory(selectedFile1);
                    return;
                }
                selectedFile = documentFiles.get(position);
                currentPath = "" + selectedFile.getUri();
            }
            browseDocument(selectedFile);
        });
        // Saves the dialog's current location and mode, then rewrites the first settings row; a
        // ".." value falls back to defaultPath. The static downloadPath is not changed here;
        // onCreateView reads the saved path the next time it runs.
        DialogInterface.OnClickListener positiveButtonClick = (dialog, which) -> {
            if (currentPath != null) {

                if (currentPath.equals("..")) {
                    currentPath = defaultPath;
                }
                SharedPreferences.Editor editor = preferences.edit();
                if (isExtSdCard) {
                    editor.putBoolean("is_ext_sd_card", true);
                } else {
                    editor.putBoolean("is_ext_sd_card", false);
                }
                editor.putString("path_audio_download", currentPath);
                editor.apply();
                settingsItems.get(0).put("secondTextView", "" + currentPath);
                adapter.notifyDataSetChanged();
                ApplicationActivity.storagePermissionRequested = false;
            }
        };
            dialogBuilder.setPositiveButton(activity.getString(com.dornemex.videovk.R.string.ok), positiveButtonClick);
            dialogBuilder.show();
    }

    /**
     * Stops at a tree with no parent or at the one stored in downloadPath.
     */
    private void browseParentDocument(){
        if (currentDocument.getParentFile() != null) {
            if (!currentDocument.getUri().equals(downloadPath)) {
                browseDocument(currentDocument.getParentFile());
            }
        }
    }

    /**
     * Moves up one level unless the directory has no parent or is defaultPath, so File mode never
     * goes above the storage root.
     */
    private void browseParentDirectory(){
        if (currentDir.getParent() != null) {
            if (!currentDir.getPath().equals(defaultPath)) {
                File parentDirectory = currentDir.getParentFile();
                browseDirectory(parentDirectory);
            }
        }
    }

    /**
     * Request code for the folder picker. Permission requests also use 1, but their answers go to
     * onRequestPermissionsResult, not onActivityResult.
     */
    public int requestCode = 1;

    /**
     * Handles only a picker result with RESULT_OK and a URI. takePersistableUriPermission keeps
     * read and write access to the tree across restarts, then the URI is saved with is_ext_sd_card
     * true. downloadPath, currentPath and the first row are assigned before that call. If it
     * throws, they keep the new URI while the preferences stay unchanged and no toast appears.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            Context context = this.context;
            boolean success = false;
            if (resultData.getData() != null) {
                try {
                    Uri uri = resultData.getData();
                    downloadPath = currentPath = "" + uri;
                    settingsItems.get(0).put("secondTextView", "" + currentPath);
                    context.getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("path_audio_download", uri.toString());
                    editor.putBoolean("is_ext_sd_card", true);
                    editor.apply();
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (success) {
                // A writable tree gets a success toast and is listed in the dialog; otherwise an
                // access-denied toast is shown.
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, resultData.getData());
                if (documentFile.canWrite()) {
                    Toast.makeText(context, activity.getString(com.dornemex.videovk.R.string.success), Toast.LENGTH_LONG).show();
                    browseDocument(documentFile);
                } else {
                    Toast.makeText(context, activity.getString(com.dornemex.videovk.R.string.access_denied), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, for read storage, decides whether the path dialog opens.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("App", "Permission granted!");
                showPathDialog();
            } else {
                Log.i("App", "Permission denied!");
            }
        }
    }

    /**
     * Reads the saved mode into a local that shadows the static isExtSdCard, so the caller's value
     * of that field is not consulted here. A saved, writable tree is listed directly; a missing or
     * unwritable one leads to the hint dialog and then the folder picker.
     */
    private void openDownloadPath() {
        boolean isExtSdCard = preferences.getBoolean("is_ext_sd_card",false);
        if (isExtSdCard) {
            String uri = preferences.getString("path_audio_download",null);
            if (uri != null) {
                Uri treePath = Uri.parse(uri);
                currentPath = uri;
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, treePath);
                if (documentFile.canWrite()) {
                    browseDocument(documentFile);
                    return;
                }
            }
        }
       showPathHintDialog();
    }
}

/*
 * Drives the home screen: it shows a controller's connection and activation status, loads the
 * official game list and per-device presets from the network, merges in presets stored on disk,
 * and lets the user apply, download, rename, relink, preview or delete them. Most work funnels
 * through mHandler on the main looper: network callbacks, socket replies and delayed retries
 * arrive as codes 202001 to 202018, and handlers post further codes, so 202013 leads to 202001,
 * then 202003, and a "running" reply leads to 202016. presetList is one list shared by both
 * adapters and by other classes through getPresetList, and changes to it reach the screen through
 * refreshPresetList. connectionState, lastStatus and currentPreset are the state that setStatus,
 * the status cases and the preset actions read and write. onCreateView must run first, since it
 * builds the views and the handler the rest depends on.
 */
package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutWebActivity;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.activity.PreviewActivity;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.DeveloperUtils;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.keymap.FileManager;
import com.qx.gamingroom.keymap.HttpUtil;
import com.qx.gamingroom.keymap.ImageSaver;
import com.qx.gamingroom.keymap.IniFile;
import com.qx.gamingroom.keymap.KeyMapPacket;
import com.qx.gamingroom.keymap.KeyMapper;
import com.qx.gamingroom.keymap.AppManager;
import com.qx.gamingroom.keymap.DeviceProfile;
import com.qx.gamingroom.keymap.AdbServerLauncher;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.model.ApiResponse;
import com.qx.gamingroom.model.AppInfo;
import com.qx.gamingroom.model.GameEntry;
import com.qx.gamingroom.model.GameItem;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.service.BluetoothDataHandler;
import com.qx.gamingroom.service.BluetoothService;
import com.qx.gamingroom.views.ActiveGuideDialog;
import com.qx.gamingroom.views.ActivationGuidePopup;
import com.qx.gamingroom.views.ConfirmDialog;
import com.qx.gamingroom.views.FloatBall;
import com.qx.gamingroom.views.GameAddPopup;
import com.qx.gamingroom.views.ListPopupWindow;
import com.qx.gamingroom.views.LoadingDialog;
import com.qx.gamingroom.views.RenameDialog;
import com.qx.gamingroom.views.UploadPresetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements GameActionListAdapter.ItemActionListener {
    /**
     * Status last shown by setStatus: 0 disconnected, 1 (modeOne) not matched, 2 active, 3 not
     * activated, 4 mode mismatch. While it holds 4, setStatus returns at once. Code that must
     * leave 4 therefore assigns this field before calling setStatus, as the "running" reply, case
     * 202008 and the mode-switch confirm do.
     */
    private int connectionState;
    @SuppressLint("StaticFieldLeak")
    private static HomeFragment instance;
    /**
     * Step layout passed to ActivationGuidePopup. showDeveloperDialog resets it to modeOne, and
     * the option picked in the developer dialog replaces it before the popup is built.
     */
    public int pendingDialogType;
    /**
     * Read once in onCreateView. Case 202005 passes it whole to KeyMapPacket.buildPacket and its
     * first two entries to KeyMapper.mapKeys.
     */
    private int []screenSize;
    private View mView;
    private TextView statusText;
    private TextView addGameButton;
    private GridView officialGameGrid;
    private ListView officialGameList;
    private TextView guideText;
    private LinearLayout connectionStatusLayout;
    private LinearLayout mainLayout;
    private LinearLayout networkRefreshLayout;
    private ImageView deviceImage;
    private Activity mActivity;
    private ActivationGuidePopup permissionDialog;
    private ActiveGuideDialog developerDialog;
    private LinearLayout activeGuideLayout;
    private GameListAdapter gridAdapter;
    private GameActionListAdapter listAdapter;
    /**
     * These double as status 1 in setStatus and as the first and second guide steps in the
     * activation popup.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    /**
     * Main-looper handler. The network, socket and worker-thread calls in this class deliver their
     * results to it, so its cases run on the UI thread and may touch views.
     */
    public Handler mHandler;
    private TextView batteryText;
    private TextView versionText;
    /**
     * Last status reply acted on in case 202009. A reply equal to it is ignored, and 202007 and
     * 202008 reset it to empty so the next reply is applied fresh.
     */
    private String lastStatus;
    /**
     * Official games from the game-list request. Case 202003 pairs each preset JSON with these
     * entries by game id.
     */
    private ArrayList<GameEntry> gameList = new ArrayList<>();
    /**
     * One list object shared by both adapters and returned by getPresetList. It is mutated in
     * place and never replaced, so every holder keeps seeing the same entries.
     */
    private ArrayList<GameItem> presetList = new ArrayList<>();
    /**
     * Preset last applied or being downloaded. applyPreset and downloadPreset set it, and cases
     * 202005 and 202010 read or change it.
     */
    private GameItem currentPreset;
    private  UploadPresetDialog deviceSizeDialog;
    private ListPopupWindow popupMenu =null;
    private LoadingDialog loadingDialog = null;
    /**
     * Maps a preset title to a preview URI. putPreviewUrl fills it and the preview action sends
     * the entry as an intent extra.
     */
    private HashMap<String, String> previewUrls = new HashMap<>();

    public static HomeFragment getInstance() {
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so this setup runs once per fragment instance.
        // initStatus posts to mHandler and updates views, so it must follow initView and
        // initHandler.
        if (mView == null) {
            mActivity = MainActivity.getInstance();
            mView = inflater.inflate(R.layout.fragment_home, parent, false);
            instance = this;
            // The screen size is read here once and reused by every later preset conversion in
            // case 202005.
            screenSize = ScreenCapturer.getScreenSize(false);
            initView();
            initHandler();
            initStatus();
            initListeners();
        }
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        // The page end and start are reported with the simple class name, so pause and resume form
        // a matching pair.
        EventTracker.getInstance().onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onResume() {
        // A guide popup still showing on return is rebuilt by showPermissionDialog, so its step
        // checks run again against the current system settings.
        if (permissionDialog!=null&&permissionDialog.isShowing()){
            showPermissionDialog();
        }
        EventTracker.getInstance().onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            @SuppressLint("SetTextI18n")
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Game-list reply. Code 1000 with a non-empty data array replaces gameList and
                    // requests presets for this device type and resolution, with 202003 handled as
                    // the reply and 202004 as the failure. A non-1000 code or any exception posts
                    // 202002, and an empty array shows a toast ending in -3003.
                    case 202001:
                        networkRefreshLayout.setVisibility(View.GONE);
                        try {
                            ApiResponse response = (ApiResponse) message.obj;
                            if (response.getCode() == 1000) {
                                JSONArray result = response.getDataArray();
                                if (result != null && result.length() > 0) {
                                    gameList.clear();
                                    for (int i = 0; i < result.length(); i++) {
                                        GameEntry game = new GameEntry(result.optJSONObject(i));
                                        gameList.add(game);
                                    }
                                    if (gameList.size() > 0) {
                                        HttpUtil.getAsync(
                                                mHandler,
                                                UrlConfig.buildPresetUrl(
                                                        MyApplication.getDeviceProfile().getDeviceType(),MyApplication.getInstance().appConfig
                                                                .getResolution()),
                                                202003,
                                                202004);
                                    } else
                                        MyApplication.showToast(
                                                mActivity.getString(R.string.no_data_for_network_request)
                                                        + "-4004");
                                } else
                                    MyApplication.showToast(mActivity
                                            .getString(R.string.no_data_for_network_request) + "-3003");
                            } else {
                                mHandler.sendEmptyMessage(202002);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(202002);
                        }
                        // Drops any queued duplicate of this message, so one reply is processed
                        // once.
                        mHandler.removeMessages(202001);
                        break;
                    // Shows the refresh row so the user can retry the game list through its
                    // button.
                    case 202002:
                        MyApplication.showToast(mActivity.getString(R.string.network_request_fail)
                                + "-1001");
                        networkRefreshLayout.setVisibility(View.VISIBLE);
                        break;
                    case 202003:
                        // Preset reply. A null response or a code other than 1000 stops here
                        // without a toast, and any exception, such as a null data array, is
                        // reported through 202004.
                        ApiResponse response = null;
                        try {
                            response = (ApiResponse) message.obj;
                            if (response == null || response.getCode() != 1000)
                                break;
                            JSONArray result = response.getDataArray();
                            if (result.length() > 0) {
                                presetList.clear();
                                for (int i = 0; i < result.length(); i++) {
                                    // Each preset JSON is paired with every game of the same
                                    // gameId. Under a zh_CN locale, only games whose name contains
                                    // Chinese characters are kept; under any other locale, only
                                    // names without them. For example, in zh_CN a preset whose
                                    // game name is all Latin letters is dropped.
                                    for (int j = 0; j < gameList.size(); j++) {
                                        JSONObject presetJson = result.optJSONObject(i);
                                        if (presetJson != null && presetJson.optInt("gameId") == gameList.get(j).getGameId()) {
                                            if (MyApplication.getInstance().locale.contains
                                                    ("zh_CN")) {
                                                if (CommonUtils.containsChinese(gameList.get(j).getName())) {
                                                    presetList.add(new GameItem(presetJson, gameList.get(j).getAppId(), gameList.get(j).getGameId(), gameList.get(j).getAppVersion(), gameList.get(j).getDeviceType(), gameList.get(j).getName(), gameList.get(j).getDownloadUrl(), gameList.get(j).getPreviewUrl()));
                                                }
                                            } else
                                                if (!CommonUtils.containsChinese(gameList.get(j).getName())) {
                                                presetList.add(new GameItem(presetJson, gameList.get(j).getAppId(), gameList.get(j).getGameId(), gameList.get(j).getAppVersion(), gameList.get(j).getDeviceType(), gameList.get(j).getName(), gameList.get(j).getDownloadUrl(), gameList.get(j).getPreviewUrl()));
                                            }
                                        }
                                    }
                                }
                                // Local presets are appended after the server ones, then installed
                                // packages are flagged, and only then is the list drawn, so the
                                // first draw already shows link state.
                                loadLocalPresets();
                                markInstalledPresets();
                                refreshPresetList(presetList);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(202004);
                        }
                        break;
                    case 202004:
                        MyApplication.showToast(mActivity
                                .getString(R.string.network_request_fail)
                                + "-2002");
                        networkRefreshLayout.setVisibility(View.VISIBLE);
                        break;
                    // Download finished. The received file is converted into the global map
                    // config; on success it is sent to the socket peer, and on failure a toast is
                    // shown.
                    case 202005:
                        boolean success = false;
                        // currentPreset was set by downloadPreset before the request, so it is
                        // non-null here. Its ini URL decides whether map.ini or
                        // MapConfig.txt is what was downloaded.
                        if (!CommonUtils.isBlank(currentPreset.getIniUrl())) {
                                // map.ini is parsed and turned into a packet for this screen size.
                                // A null packet leaves success false, and nothing is written.
                                IniFile iniFile = new IniFile(new File(mActivity.getFilesDir(), "map.ini"));
                                byte[] packetData = KeyMapPacket.buildPacket(iniFile, screenSize);
                                if (packetData!=null){
                                success = ConfigUtils.writeBytesToFile(MyApplication.getInstance().getGlobalMapConfigPath(), packetData);
                                }
                        } else {
                            // MapConfig.txt bytes are remapped by KeyMapper to this screen before
                            // being written. A missing or unreadable file gives null bytes and
                            // leaves success false.
                            byte[] configBytes = ConfigUtils.getBytes(new File(mActivity.getFilesDir(), "MapConfig.txt").getAbsolutePath());
                            if (configBytes != null) {
                                success = ConfigUtils.writeBytesToFile(MyApplication.getInstance().getGlobalMapConfigPath(), KeyMapper.mapKeys(configBytes, screenSize[0], screenSize[1]));
                            }
                        }
                        if (success) {
                            // When the preset has a package name, the written global config is
                            // also copied to the preset's own local file path.
                            if (!TextUtils.isEmpty(currentPreset.getPackageName()))
                                FileManager.getInstance().copyFile(MyApplication.getInstance().getGlobalMapConfigPath(), currentPreset.getLocalFilePath());

                            // The peer gets the config path and then "2:", the same pair of
                            // commands that applyPreset sends.
                            SocketClient.getInstance().sendCommand("5:" + MyApplication.getInstance().getGlobalMapConfigPath());
                            SocketClient.getInstance().sendCommand("2:");

                            MyApplication.showToast(mActivity.getString(R.string.home_download_preset_success));


                        } else {
                            MyApplication.showToast(mActivity.getString(R.string.home_download_preset_fail));
                        }
                        // message.obj is the type given to downloadPreset. Type 3 is handed to
                        // MainActivity's device dialog as its own 202005 carrying currentPreset,
                        // and the loading dialog is left alone. Any other type, such as 1 from the
                        // menu, closes the loading dialog and redraws.
                        if (((int) message.obj) != 3) {
                            loadingDialog.dismiss();
                            refreshPresetList(presetList);
                        } else {
                            if (MainActivity.getInstance().deviceDialog != null)
                                MainActivity.getInstance().deviceDialog.mHandler.obtainMessage(202005, currentPreset).sendToTarget();
                        }

                        break;
                    // Download failed. The same type rule decides whether the loading dialog is
                    // closed.
                    case 202006:
                        if (((int) message.obj) != 3) {
                            loadingDialog.dismiss();
                        }
                        MyApplication.showToast(mActivity.getString(R.string.home_download_preset_fail));
                        break;
                    // Device connected. The controller image is looked up by device name, and the
                    // launcher icon is used when it fails to load.
                    case 202007:
                        Glide.with(Objects.requireNonNull(mActivity)).load(AppSettings.getInstance().controllerImages
                                .get(MyApplication.getDeviceProfile().getDeviceName())).error(R.mipmap.ic_launcher).into(deviceImage);
                        lastStatus = "";
                        // Polling replies are delivered to this handler. The current last reply is
                        // fed in at once as 202009, so the status shows without waiting for the
                        // first poll.
                        SocketClient.getInstance().startPolling(mActivity, mHandler);
                        mHandler.obtainMessage(202009, SocketClient.getInstance().getLastReply()).sendToTarget();
                        // Pending connect and disconnect messages are dropped, so an older queued
                        // event cannot undo this one.
                        mHandler.removeMessages(202007);
                        mHandler.removeMessages(202008);
                        break;
                    case 202008:
                        // Device disconnected. Assigning 0 before setStatus lets the change
                        // through even when the status 4 latch is set.
                        lastStatus = "";
                        connectionState = 0;
                        setStatus(connectionState);
                        mHandler.removeMessages(202007);
                        mHandler.removeMessages(202008);
                        break;
                    case 202009:
                        String msg = (String) message.obj;
                        // An empty reply shows status 3 every time and leaves lastStatus
                        // untouched, so it is not deduplicated.
                        if (TextUtils.isEmpty(msg)) {
                            setStatus(3);
                        } else {
                            switch (msg) {
                                case "recv error":
                                    // A recv error that follows a different non-empty status
                                    // starts runAdbCommand. Right after a reset, lastStatus is
                                    // empty and no retry runs. The float ball is hidden and its
                                    // indicator cleared either way.
                                    if (!TextUtils.equals(msg, lastStatus)) {
                                        if (!TextUtils.isEmpty(lastStatus))
                                            runAdbCommand();
                                        lastStatus = msg;
                                        setStatus(3);
                                        FloatBall.visible = false;
                                        FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(-1, "?", 0, 0);
                                    }
                                    break;
                                case "no devices":
                                    if (!TextUtils.equals(msg, lastStatus)) {
                                        lastStatus = msg;
                                        connectionState = 0;
                                        setStatus(connectionState);
                                    }

                                    break;
                                case "running":
                                    // First "running" reply: Bluetooth mapping is turned off and
                                    // sendStartCommands runs, and its reply arrives as 202016.
                                    // Orientation 1 also sends "a:1".
                                    if (!TextUtils.equals(msg, lastStatus)) {
                                        lastStatus = msg;
                                        connectionState = 2;
                                        setStatus(connectionState);
                                        BluetoothService.sendCommand(BluetoothDataHandler.cmdMapOff);

                                        sendStartCommands();

                                        if (MyApplication.getInstance().orientation == 1)
                                            SocketClient.getInstance().sendCommand("a:1");
                                    }
                                    break;
                                case "no match":
                                    // A "no match" reply calls setStatus without assigning
                                    // connectionState first, so it has no effect while status 4 is
                                    // latched.
                                    if (!TextUtils.equals(msg, lastStatus)) {
                                        lastStatus = msg;
                                        setStatus(modeOne);
                                    }

                                    break;
                            }
                        }
                        break;
                    case 202010:
                        // reply looks like "... package/activity ...": keep the package part
                        if (message.obj != null && message.obj instanceof String && !TextUtils.equals((String) message.obj, "recv error")) {
                            String reply = (String) message.obj;
                            String[] words = reply.split(" ");
                            // For example, "xx foo.bar/.Main t5" splits on spaces into three
                            // words, and the first word that contains "/" gives the package
                            // "foo.bar". A reply without any "/" leaves the package unchanged.
                            for (String word : words) {
                                if (word.contains("/")) {
                                    String []parts = word.split("/");
                                    currentPreset.setPackageName(parts[0]);
                                    break;
                                }
                            }
                        }
                        break;
                    case 202012:
                        // Reply to the "0:" activation post, or the fallback without an object. A
                        // real reply is fed back as a status. A missing reply or a recv error,
                        // while not running, shows status 3 and the developer guide when the
                        // activation mode is valid, otherwise a toast.
                        if (message.obj != null && message.obj instanceof String && !TextUtils.equals((String) message.obj, "recv error")) {
                            mHandler.obtainMessage(202009, message.obj).sendToTarget();
                        } else {
                            if (!TextUtils.equals(lastStatus, "running")) {
                                setStatus(3);
                                if (CommonUtils.isValidActivationMode(mActivity))
                                    showDeveloperDialog();
                                else
                                    MyApplication.showToast(mActivity.getString(R.string.activation_mode_invalid));
                            }
                        }
                        // Removes any 202012 still queued, such as the 5 s fallback from
                        // runAdbCommand, so it does not run after a reply has been handled.
                        mHandler.removeMessages(202012);
                        break;
                    case 202013:
                        // Starts the game-list request. Removing queued 202013 messages merges
                        // repeated refreshes, such as the delayed one from initStatus.
                        HttpUtil.getAsync(
                                mHandler, UrlConfig.gameListUrl, 202001,
                                202002);
                        mHandler.removeMessages(202013);
                        break;

                    case 202014:
                        // A locally created preset. It replaces the first entry with the same
                        // package that is type 3, type 2, or has the same folder name. For
                        // example, with [A type 2 package p, B type 1 package p folder x], an
                        // incoming preset with package p and folder y replaces A.
                        boolean isNew = true;
                        GameItem incoming = (GameItem) message.obj;
                        for (int i = 0; i < presetList.size(); i++) {
                            if ((TextUtils.equals(incoming.getPackageName(), presetList.get(i).getPackageName())) && (presetList.get(i).getType() == 3 || presetList.get(i).getType() == 2 || incoming.getFolderName().equals(presetList.get(i).getFolderName()))) {
                                // A type 3 match has its old config file deleted. Any other match
                                // takes state 1 and the new title. Every match takes the new
                                // folder and config path and is applied.
                                if (presetList.get(i).getType() == 3) {
                                    new File(presetList.get(i).getMapConfigPath()).delete();
                                } else {
                                    presetList.get(i).setState(1);
                                    presetList.get(i).setTitle(incoming.getTitle());
                                }
                                presetList.get(i).setFolderName(incoming.getFolderName());
                                presetList.get(i).setMapConfigPath(incoming.getMapConfigPath());
                                applyPreset(presetList.get(i));
                                isNew = false;
                                break;
                            }
                        }
                        // No entry matched, so the preset is tracked, appended and applied.
                        if (isNew) {
                            EventTracker.getInstance().trackAddLocalPreset(mActivity, incoming);
                            presetList.add(incoming);
                            applyPreset(incoming);
                        }
                        refreshPresetList(presetList);
                        mHandler.removeMessages(202014);
                        break;
                    case 202016:
                        // applyHidMode returning true clears the preset list, so a different
                        // device never shows the previous device's presets.
                        if (MyApplication.getDeviceProfile().applyHidMode((String) message.obj))
                            presetList.clear();
                        // Only HID mode 3 is treated as active here. Any other mode shows status
                        // 4, which then latches in setStatus.
                        if (MyApplication.getDeviceProfile().getHidMode() == 3) {
                            connectionState = 2;
                            setStatus(connectionState);
                            dismissPermissionDialog();
                            BluetoothService.sendCommand(BluetoothDataHandler.cmdMapOff);
                            // Presets are redrawn only when the list is non-empty and its first
                            // entry has a nonzero game id. An empty list or a zero id fetches the
                            // game list again through 202013.
                            if (!presetList.isEmpty()) {
                                if (presetList.get(0).getGameId() != 0)
                                    refreshPresetList(presetList);
                                else {
                                    mHandler.sendEmptyMessage(202013);
                                }
                            } else
                                mHandler.sendEmptyMessage(202013);
                        } else
                            setStatus(4);

                        break;
                    case 202017:
                        // Shows status 4 unless the profile is in HID mode 3.
                        if (MyApplication.getDeviceProfile().getHidMode() != 3)
                            setStatus(4);
                        break;
                    case 202018: {
                        // The battery icon is drawn at the right of batteryText, and a resource id
                        // of zero or below hides the text. The version line hides when the
                        // firmware string is empty.
                        int resId = MyApplication.getDeviceProfile().getBatteryIcon();
                        if (resId > 0) {
                            Drawable batteryIcon = mActivity.getDrawable(resId);
                            batteryText.setVisibility(View.VISIBLE);
                            batteryText.setCompoundDrawablesWithIntrinsicBounds(null, null, batteryIcon, null);
                        } else {
                            batteryText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(MyApplication.getDeviceProfile().getFirmwareVersion())) {
                            versionText.setVisibility(View.VISIBLE);
                            versionText.setText(String.format("%s %s", mActivity.getString(R.string.home_main_device_version), MyApplication.getDeviceProfile().getFirmwareVersion()));
                        } else {
                            versionText.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Sent on the first "running" reply. The config path is posted with its reply routed to
     * 202016, then "2:", "3:" and channel requests (3, '0', null) follow.
     */
    private void sendStartCommands() {
        SocketClient.getInstance().postMessage("5:" + MyApplication.getInstance().getGlobalMapConfigPath(), mHandler, 202016);
        SocketClient.getInstance().sendCommand("2:");
        SocketClient.getInstance().sendCommand("3:");
        SocketClient.getInstance().sendChannelRequests(3,'0',null);
    }

    /**
     * Flags presets whose package name equals the package of an app in deviceList. Flags are only
     * ever set, never cleared, and an empty deviceList leaves every flag as it was.
     */
    private void markInstalledPresets() {
        if (!MyApplication.getInstance().deviceList.isEmpty()) {
            for (int i = 0; i < presetList.size(); i++) {
                for (AppInfo appInfo : MyApplication.getInstance().deviceList) {
                    if (TextUtils.equals(appInfo.packageName, presetList.get(i).getPackageName())) {
                        presetList.get(i).setLinked(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans the map config directory for this device type two levels deep, as game folder and then
     * preset folder, and looks for MapConfig.txt in each preset folder. Each hit becomes a
     * GameItem built from the game folder name, the preset folder name and the file path. Items
     * are appended without clearing the list; case 202003 clears it before calling.
     */
    public void loadLocalPresets() {
        File subDir = MyApplication.getInstance().getMapConfigSubdir("" + MyApplication.getDeviceProfile().getDeviceType());
        if (subDir.exists() && subDir.listFiles().length > 0) {
            for (File gameDir : subDir.listFiles()) {
                if (gameDir.listFiles().length > 0) {
                    for (File presetDir : gameDir.listFiles()) {
                        File configFile = new File(presetDir, File.separator + "MapConfig.txt");
                        if (configFile.exists()) {
                            GameItem item = new GameItem(mActivity, gameDir.getName(), presetDir.getName(), configFile.getAbsolutePath());
                            presetList.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * The reference is nulled only when the popup was showing. A hidden popup keeps its reference.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }


    /**
     * Returns the live shared list, not a copy. Changes made through it reach the screen on the
     * next refreshPresetList.
     */
    public ArrayList<GameItem> getPresetList() {
        return presetList;
    }

    /**
     * Never returns null. With no current preset, an empty GameItem is created and kept as
     * current, so later calls see the same object.
     */
    public GameItem getCurrentPreset() {
        if (currentPreset == null)
            currentPreset = new GameItem();
        return currentPreset;
    }

    /**
     * Copies the preset's config over the global map config path, then sends the path and "2:" and
     * makes the item current. A type 0 item uses its downloaded local file. If that file is
     * missing, a toast is shown but the commands still go out with whatever global config is
     * already there.
     */
    public void applyPreset(GameItem item) {
        if (item.getType() == 0) {
            if (item.getLocalFile() !=null&&item.getLocalFile().exists())
                FileManager.getInstance().copyFile(item.getLocalFile().getAbsolutePath(), MyApplication.getInstance().getGlobalMapConfigPath());
            else{
                MyApplication.showToast(getContext().getString(R.string.home_load_preset_launcher));
            }
        } else
            FileManager.getInstance().copyFile(item.getMapConfigPath(), MyApplication.getInstance().getGlobalMapConfigPath());

        SocketClient.getInstance().sendCommand("5:" + MyApplication.getInstance().getGlobalMapConfigPath());
        SocketClient.getInstance().sendCommand("2:");
        currentPreset = item;
    }

    /**
     * Both adapters wrap the same presetList. presetSwitch is a field declared further down with
     * the action keys.
     */
    private void initView() {
        loadingDialog = new LoadingDialog(mActivity);
        mainLayout = mView.findViewById(R.id.ll_main);
        presetSwitch = mView.findViewById(R.id.home_switch_preset_list);
        officialGameList = mView.findViewById(R.id.lv_official_game);
        officialGameGrid = mView.findViewById(R.id.gv_official_game);
        addGameButton = mView.findViewById(R.id.home_add_game);
        gridAdapter = new GameListAdapter(mActivity, presetList);
        listAdapter =new GameActionListAdapter(mActivity,presetList,this);
        officialGameList.setAdapter(listAdapter);
        officialGameGrid.setAdapter(gridAdapter);
        connectionStatusLayout = mView.findViewById(R.id.ll_device_connection_status);
        deviceImage = mView.findViewById(R.id.iv_device);
        statusText = mView.findViewById(R.id.tv_active_status);
        batteryText = mView.findViewById(R.id.tv_home_main_device_battery);
        versionText = mView.findViewById(R.id.tv_home_main_device_version);
        guideText = mView.findViewById(R.id.tv_active_guide);

        activeGuideLayout = mView.findViewById(R.id.home_guide_active_ll);
        networkRefreshLayout = mView.findViewById(R.id.home_network_refresh_ll);
        // The refresh row stays hidden until a game-list or preset request fails.
        networkRefreshLayout.setVisibility(View.GONE);
        mView.findViewById(R.id.home_guide_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutWebActivity.startWithUrl(mActivity, UrlConfig.faqUrl, getString(R.string.about_faq_common_problem));
                EventTracker.getInstance().trackButtonClick(mActivity, HomeFragment.class.getSimpleName() + getString(R.string.about_faq_common_problem));
            }
        });
    }


    /**
     * Checked shows the grid and unchecked shows the list, and the choice is saved in AppSettings.
     */
    private CheckBox presetSwitch;
    /**
     * Menu item values; onItemAction switches on these exact strings, so a menu entry and its
     * handler must use the same constant.
     */
    private final static String EDIT_PRESET_NAME = "edit_preset_name";
    private final static String DELETE_GAME = "remove_game";
    private final static String RALETED_GAME = "raleted_game";
    private final static String DOWNLOAD_PRESET = "download_preset";
    private final static String LAUNCH_GAME = "launch_game";
    private final static String DELETE_PRESET = "detele_preset";
    private final static String PREVIEW_ACTION = "preview";


    private void initListeners() {
        presetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                officialGameGrid.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                officialGameList.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                // refreshPresetList updates only the adapter for the current switch state, so each
                // toggle pushes the list to the adapter just shown.
                refreshPresetList(presetList);
                AppSettings.getInstance().setPresetListExpanded(isChecked);
            }
        });
        // Set after the listener is registered, so a saved state that differs from the layout's
        // initial state goes through the listener and sets visibility.
        presetSwitch.setChecked(AppSettings.getInstance().isPresetListExpanded());
        mView.findViewById(R.id.home_network_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetworkAvailable())
                    mHandler.sendEmptyMessage(202013);
            }
        });
        addGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is created once and reused, and it hides apps already in presetList.
                // Choosing an app appends a GameItem for it and removes it from the picker. The
                // popup only opens when some apps remain, and nothing happens without a network.
                if (CommonUtils.isNetworkAvailable()) {
                    if (presetPickerDialog == null)
                        presetPickerDialog = new GameAddPopup(mActivity);
                    presetPickerDialog.excludeInstalled(presetList);
                    presetPickerDialog.setOnClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AppInfo appInfo = presetPickerDialog.getGame(position);
                            presetList.add(new GameItem(appInfo, mActivity));
                            refreshPresetList(presetList);
                            presetPickerDialog.removeGame(appInfo);
                            presetPickerDialog.dismiss();
                        }
                    });
                    if (!presetPickerDialog.games.isEmpty()) {
                        presetPickerDialog.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
        // The menu depends on type. Types 3 and 1 offer rename, delete and related game, and type
        // 2 offers remove game. Type 0 offers preview plus delete when a downloaded file exists,
        // or download when it does not. A linked item also gets launch game.
        officialGameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameItem item = presetList.get(position);
                if (item != null) {
                    popupMenu = new ListPopupWindow(mActivity);
                    if (item.getType() == 3) {
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_edit_preset_name), EDIT_PRESET_NAME));
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_detele_preset), DELETE_PRESET));
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_raleted_game), RALETED_GAME));
                    } else if (item.getType() == 2) {
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_detele_game), DELETE_GAME));
                    } else if (item.getType() == 1) {
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_edit_preset_name), EDIT_PRESET_NAME));
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_detele_preset), DELETE_PRESET));
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_raleted_game), RALETED_GAME));
                    } else if (item.getType() == 0) {
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_key_position_preview), PREVIEW_ACTION));
                        if (item.getLocalFile() !=null&&item.getLocalFile().exists()) {
                            popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_detele_preset), DELETE_PRESET));
                        } else {
                            popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_download_preset), DOWNLOAD_PRESET));
                        }
                    }
                    if (item.isLinked()) {
                        popupMenu.addItem(new ListPopupWindow.PopupItem(mActivity.getString(R.string.home_preset_launch_game), LAUNCH_GAME));
                    }
                    popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            popupMenu.dismiss();
                            // The chosen value is read from the popup and routed into
                            // onItemAction, the same entry point the list adapter reaches through
                            // ItemActionListener.
                            onItemAction(view, popupMenu.getItemValue(position), item);
                        }
                    });
                    popupMenu.showAsDropDown(view);
                }
            }
        });
        connectionStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("aospGoogle".contentEquals("aatest")) {
                    if (MyApplication.getInstance().appConfig != null) {
                        if (deviceSizeDialog == null)
                            deviceSizeDialog = new UploadPresetDialog(mActivity,gameList,getCurrentPreset(),MyApplication.getInstance().appConfig.getResolution()
                           );
                        if (deviceSizeDialog.isShowing())
                            deviceSizeDialog.dismiss();
                        if ("2340x1080".contentEquals(MyApplication.getInstance().appConfig.getResolution())) {
                            MyApplication.getInstance().appConfig.setResolution(CommonUtils.getScreenSizeString());
                        } else {
                            MyApplication.getInstance().appConfig.setResolution("2340x1080");
                        }
                        deviceSizeDialog.setListener(new UploadPresetDialog.UploadListener() {
                            @Override
                            public void onGameSelected(int type) {
                                deviceSizeDialog.dismiss();
                                Toast.makeText(mActivity,MyApplication.getInstance().appConfig.getResolution(),Toast.LENGTH_LONG).show();
                                HttpUtil.getAsync(
                                        mHandler, UrlConfig.gameListUrl, 202001,
                                        202002);

                            }

                            @Override
                            public void cancel() {
                                deviceSizeDialog.dismiss();
                            }
                        });
                        deviceSizeDialog.show();
                        deviceSizeDialog.setResolutionText(MyApplication.getInstance().appConfig.getResolution());
                    }
                } else {
                    // In status 4, confirming sends cmdSetMode over Bluetooth and forces
                    // connectionState to 0 before setStatus, which gets past the status 4 latch.
                    // Every other status opens the system Bluetooth settings.
                    if (connectionState == 4) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, mActivity.getString(R.string.ask_connect_mode_switch), false);
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                BluetoothService.sendCommand(BluetoothDataHandler.cmdSetMode);
                                connectionState = 0;
                                setStatus(connectionState);
                            }

                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();

                            }
                        });
                        confirmDialog.show();
                    } else {
                        try {
                            // If no activity handles the Bluetooth settings intent, the exception
                            // is caught and reported by toast.
                            Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mActivity.
                                    startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyApplication.showToast(mActivity.getString(R.string.home_action_bluetooth_settings_error));
                        }
                    }
                }
            }
        });
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDeviceAndActivate();
            }
        });
    }

    @Override
    public void onItemAction(View view, String action, GameItem item) {
        // Every action except preview needs a connected device in the profile. Launch also needs a
        // non-zero connectionState and the activation guide hidden, which only status 2 does.
        // Download also needs the guide hidden, and otherwise starts activation instead.
        if (MyApplication.getDeviceProfile().getConnectionState() == 0&&!TextUtils.equals(action,PREVIEW_ACTION)) {
            MyApplication.showToast(mActivity.getString(R.string.dev_disconnected));
        } else
            switch (action) {
                case LAUNCH_GAME:
                    if (connectionState == 0) {
                        MyApplication.showToast(mActivity.getString(R.string.home_connected_first));

                        break;
                    }
                    if (activeGuideLayout.getVisibility() == View.VISIBLE) {
                        MyApplication.showToast(mActivity.getString(R.string.active_first));
                        break;
                    }
                    // The preset is applied first, so its config has been sent before the game
                    // starts.
                    applyPreset(item);
                    AppManager.getInstance().launchApp(mActivity, getCurrentPreset().getPackageName());
                    EventTracker.getInstance().trackPresetClick(mActivity, getCurrentPreset(), LAUNCH_GAME);
                    break;
                case DOWNLOAD_PRESET:
                    if (activeGuideLayout.getVisibility() == View.GONE) {
                        // The loading dialog is shown before the download. Type 1 makes case
                        // 202005 or 202006 close it afterwards.
                        if (loadingDialog != null) {
                            if (!loadingDialog.isShowing())
                                loadingDialog.show();
                        } else {
                            loadingDialog = new LoadingDialog(mActivity);
                            loadingDialog.show();
                        }
                        downloadPreset(1, item);
                        // Tracked through getCurrentPreset, which downloadPreset has just set to
                        // this item.
                        EventTracker.getInstance().trackPresetClick(mActivity, getCurrentPreset(), DOWNLOAD_PRESET);

                    } else {
                        MyApplication.showToast(getString(R.string.active_first));
                        checkDeviceAndActivate();
                    }
                    break;
                case PREVIEW_ACTION:
                    // The preview URL depends on device type: 0 and 3 have their own fields, and
                    // every other type uses the default. A URL that is not an image file gives a
                    // toast instead of the preview screen.
                    String url = "";
                    if (MyApplication.getDeviceProfile().getDeviceType() == 0)
                        url = item.getPreviewUrlType0();
                    else if (MyApplication.getDeviceProfile().getDeviceType() == 3)
                        url = item.getPreviewUrlType3();
                    else
                        url = item.getPreviewUrlDefault();

                    if (ImageSaver.isImageFile(url)) {
                        Intent intent = new Intent(mActivity, PreviewActivity.class);
                        intent.putExtra("effect_preview_url", url);
                        intent.putExtra("preview_title", item.getTitle());
                        // Holds the URI stored by putPreviewUrl for this title, or null if none
                        // was stored.
                        intent.putExtra("preview_uri", previewUrls.get(item.getTitle()));
                        mActivity.startActivityForResult(intent, 0);
                    } else
                        MyApplication.showToast(getString(R.string.home_no_preview_pic));
                    break;
                case DELETE_GAME:
                    // Only removes the entry from the list; no file is touched.
                    presetList.remove(item);
                    refreshPresetList(presetList);
                    break;
                case RALETED_GAME:
                    // Moves the preset's config under the chosen app's device map folder and keeps
                    // the folder name. An existing folder is refused. On success, the item takes
                    // the new path, package, title and icon and state 1. On failure, the newly
                    // made folder is deleted.
                    if (relatedGameDialog == null)
                        relatedGameDialog = new GameAddPopup(mActivity);
                    relatedGameDialog.excludeRelated(item);
                    // The listener is replaced on every use, so the shared popup acts on the item
                    // it was last opened for.
                    relatedGameDialog.setOnClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AppInfo appInfo = relatedGameDialog.getGame(position);
                            File deviceMapFile = MyApplication.getInstance().getDeviceMapFile(appInfo.packageName, item.getFolderName());
                            if (deviceMapFile.exists()) {
                                MyApplication.showToast(mActivity.getString(R.string.home_preset_name_occupied));
                            } else {
                                deviceMapFile.mkdirs();
                                relatedGameDialog.dismiss();
                                File mapConfig = new File(deviceMapFile, "MapConfig.txt");
                                boolean result = FileManager.getInstance().copyFileOrMove(item.getMapConfigPath(), mapConfig.getAbsolutePath(), true);
                                if (result) {
                                    item.setMapConfigPath(mapConfig.getAbsolutePath());
                                    item.setState(1);
                                    item.setPackageName(appInfo.packageName);
                                    item.setTitle(appInfo.name);
                                    item.setIcon(appInfo.loadIcon(mActivity));
                                    refreshPresetList(presetList);
                                } else
                                    deviceMapFile.delete();
                            }
                        }
                    });
                    if (!relatedGameDialog.games.isEmpty()) {
                        relatedGameDialog.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case EDIT_PRESET_NAME:
                    // onRename returns true only once the config sits in a folder with the new
                    // name. An empty name, special characters, a name already taken or a failed
                    // copy all return false.
                    RenameDialog renameDialog = new RenameDialog(mActivity, item.getFolderName(), false);
                    renameDialog.setListener(new RenameDialog.RenameListener() {
                        @Override
                        public boolean onRename(String name) {
                            DebugLog.logError("editAction:" + name);
                            if (!TextUtils.isEmpty(name)) {
                                if (CommonUtils.getNameValidator().containsSpecialChars(name)) {
                                    MyApplication.showToast(mActivity.getString(R.string.common_special_characters));
                                } else {
                                    File deviceMapFile = MyApplication.getInstance().getDeviceMapFile(item.getPackageName(), name);
                                    if (deviceMapFile.exists()) {
                                        MyApplication.showToast(mActivity.getString(R.string.home_preset_name_occupied));
                                    } else {
                                        InputMethodManager inputMethodManager =
                                                (InputMethodManager) mActivity.getSystemService(
                                                        Context.INPUT_METHOD_SERVICE);
                                        // The soft keyboard is hidden before the folder is made.
                                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        deviceMapFile.mkdirs();
                                        File mapConfig = new File(deviceMapFile, "MapConfig.txt");
                                        boolean result = FileManager.getInstance().copyFileOrMove(item.getMapConfigPath(), mapConfig.getAbsolutePath(), true);
                                        if (result) {
                                            item.setMapConfigPath(mapConfig.getAbsolutePath());
                                            item.setFolderName(name);
                                            refreshPresetList(presetList);
                                            return true;
                                        } else
                                            deviceMapFile.delete();
                                    }
                                }
                            }
                            return false;
                        }
                    });
                    renameDialog.show();
                    break;
                case DELETE_PRESET:
                    // An item with an existing local file only loses that file and stays listed,
                    // so a type 0 item's menu offers download again. Any other item has its config
                    // file and folder deleted and is removed from the list.
                    if (item.getLocalFile()!=null&&item.getLocalFile().exists()){
                        item.getLocalFile().delete();
                        item.setLocalFile(null);
                    }else{
                        File deviceMapFile = new File(item.getMapConfigPath());
                        if (deviceMapFile.exists()) {
                            deviceMapFile.delete();
                        }
                        if (deviceMapFile.getParentFile().exists()){
                            // File.delete on a directory only succeeds when it is empty, so a
                            // folder still holding other files stays.
                            deviceMapFile.getParentFile().delete();
                        }
                        presetList.remove(item);
                    }

                    refreshPresetList(presetList);
                    break;
            }
    }

    /**
     * Created lazily and reused. Their item listeners are set again on each use.
     */
    GameAddPopup presetPickerDialog;
    GameAddPopup relatedGameDialog;

    /**
     * Pushes the list to the adapter that matches the switch, grid when checked and list
     * otherwise. The hidden adapter is refreshed when the switch flips.
     */
    private void refreshPresetList(ArrayList<GameItem> presetList) {
        if (presetSwitch.isChecked()) {
            gridAdapter.setItems(presetList);
        } else
            listAdapter.setItems(presetList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void checkDeviceAndActivate() {
        // Nothing runs without storage permission. ADB activation then needs connection status 1,
        // developer options, USB debugging and, on security-settings ROMs, its security setting. A network
        // connection is also required, or nothing further happens.
        if (MainActivity.getInstance().checkStoragePermission()) {
            // checkActivation runs before the connection state is read, and only connection state
            // 1 continues toward activation.
            MainActivity.getInstance().checkActivation();
            if (MyApplication.getDeviceProfile().getConnectionState() == 1) {
                if (DeveloperUtils.isDeveloperModeEnabled(mActivity) && DeveloperUtils.isUsbDebuggingEnabled(mActivity) && (!DeviceProfile.isSecuritySettingsDevice() || DeveloperUtils.isUsbDebuggingSecurityEnabled(mActivity))) {
                    if (CommonUtils.isNetworkAvailable())
                        runAdbCommand();
                } else {
                    showDeveloperDialog();
                    MyApplication.showToast(mActivity.getString(R.string.usb_debugging_security_settings) + mActivity.getString(R.string.unopened));
                }
            } else {
                MyApplication.showToast(mActivity.getString(R.string.dev_disconnected));
            }
        }
    }

    /**
     * Always builds a fresh popup for pendingDialogType, dismissing any old one first. Exceptions
     * while building or showing it are only printed.
     */
    private void showPermissionDialog() {
        try {
            if (permissionDialog != null) {
                if (permissionDialog.isShowing())
                    permissionDialog.dismiss();
                permissionDialog = null;
            }
            permissionDialog = new ActivationGuidePopup(mActivity, pendingDialogType);
            permissionDialog.setActionListener(new ActivationGuidePopup.ActivationActionListener() {
                @Override
                public void onOpenDeveloperOptionsClick() {
                    // The step moves to modeOne when developer mode is already on. Otherwise the
                    // device info settings open with request 1002.
                    if (DeveloperUtils.isDeveloperModeEnabled(mActivity)) {
                        permissionDialog.updateStepLayout(modeOne);
                    } else {
                        Intent intent = new Intent("android.settings.DEVICE_INFO_SETTINGS");
                        mActivity.startActivityForResult(intent, 1002);
                    }
                }

                @Override
                public void onEnablePermissionsClick() {
                    // What counts as done depends on the ROM. Full-permission ROMs need USB
                    // debugging, charge-only ADB and the USB prompt. Security-settings ROMs need
                    // USB debugging and its security setting. Any other ROM needs only USB debugging.
                    if ((DeviceProfile.isFullPermissionDevice() && DeveloperUtils.isUsbDebuggingEnabled(mActivity) && DeveloperUtils.isChargingAdbEnabled(mActivity) && DeveloperUtils.isUsbConnPromptEnabled(mActivity)) || (DeviceProfile.isSecuritySettingsDevice() && DeveloperUtils.isUsbDebuggingSecurityEnabled(mActivity) && DeveloperUtils.isUsbDebuggingEnabled(mActivity)) || (!DeviceProfile.isFullPermissionDevice() && !DeviceProfile.isSecuritySettingsDevice() && DeveloperUtils.isUsbDebuggingEnabled(mActivity))) {
                        permissionDialog.updateStepLayout(modeOne);
                    } else {
                        openDevelopmentSettings();
                    }
                }

                @Override
                public void onConnectionCompleted() {
                    // Bluetooth mapping is switched on only when mappingState is 0, then the guide
                    // moves to step modeTwo.
                    if (BluetoothService.mappingState == 0)
                        BluetoothService.sendCommand(BluetoothDataHandler.cmdMapOn);
                    permissionDialog.updateStepLayout(modeTwo);
                }
            });
            permissionDialog.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created once. Each show resets pendingDialogType to modeOne, and the option
     * the user picks replaces it before showPermissionDialog builds the popup.
     */
    private void showDeveloperDialog() {
        if (developerDialog == null) {
            developerDialog = new ActiveGuideDialog(mActivity);
        }
        pendingDialogType = modeOne;
        developerDialog.setListener(new ActiveGuideDialog.ActivationListener() {
            @Override
            public void onOptionSelected(int type) {
                pendingDialogType = type;
                showPermissionDialog();
            }
        });
        developerDialog.show();
    }

    private void initStatus() {
        // With connection state 1, the last socket reply is run through 202009. Otherwise status 0
        // is shown. Either way, the game list is requested 2 s later through 202013.
        if (MyApplication.getDeviceProfile().getConnectionState() == 1) {
            mHandler.obtainMessage(202009, SocketClient.getInstance().getLastReply()).sendToTarget();
        } else {
            connectionState = 0;
            setStatus(0);
        }
        mHandler.sendEmptyMessageDelayed(202013, 2000L);
    }

    /**
     * Updates the status text, its color and the activation guide. For example, while
     * connectionState is 4, a recv error calling setStatus(3) returns at once and the mismatch
     * text stays. "running" assigns 2 first, so its call goes through.
     */
    @SuppressLint("SetTextI18n")
    public void setStatus(int status) {
        DebugLog.logError("status:" + status);
        if (connectionState == 4)
            return;
        connectionState = status;
        // The guide is shown first and only status 2 hides it again. A value outside 0 to 4 shows
        // the guide but leaves the text as it was.
        activeGuideLayout.setVisibility(View.VISIBLE);
        EventTracker.getInstance().trackSwitchStatus(mActivity, status);
        if (status == 4) {
            // From API 23 the theme-aware getColor overload is used, and older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.red, mActivity.getTheme()));
            } else {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.red));
            }
            statusText.setText(MyApplication.getDeviceProfile().getDeviceName() + mActivity.getString(R.string.mode_no_match));
        } else if (status == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.red, mActivity.getTheme()));
            } else {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.red));
            }
            statusText.setText(mActivity.getString(R.string.disconnected));
        } else if (status == modeOne) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.black, mActivity.getTheme()));
            } else {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.black));
            }
            statusText.setText(MyApplication.getDeviceProfile().getDeviceName() + mActivity.getString(R.string.not_match));
        } else if (status == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.black, mActivity.getTheme()));
            } else {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.black));
            }
            statusText.setText(MyApplication.getDeviceProfile().getDeviceName() + mActivity.getString(R.string.dis_active));
        } else if (status == 2) {
            activeGuideLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.black, mActivity.getTheme()));
            } else {
                statusText.setTextColor(mActivity.getResources().getColor(R.color.black));
            }
            statusText.setText(MyApplication.getDeviceProfile().getDeviceName() + mActivity.getString(R.string.active));
        }
    }


    public void downloadPreset(int type, GameItem item) {


        // Makes the item current so case 202005 knows which file to convert. type is passed
        // through to case 202005 or 202006 as message.obj, where type 3 routes the result to the
        // device dialog.
        currentPreset = item;
        String configUrl = "";
        String localPath = "";
        // The same test picks the branch in case 202005. When an ini URL is present, the ini
        // URL is fetched into map.ini and later turned into a packet. Otherwise the map config URL
        // is fetched into MapConfig.txt and run through KeyMapper. Change both places together.
        if (!CommonUtils.isBlank(currentPreset.getIniUrl())) {
            configUrl = currentPreset.getIniUrl();
            localPath = new File(mActivity.getFilesDir(), "map.ini").getAbsolutePath();
        } else {
            configUrl = currentPreset.getMapConfigUrl();
            localPath = new File(mActivity.getFilesDir(), "MapConfig.txt").getAbsolutePath();
        }

        // The global config is deleted before the request, so a failed download leaves no global
        // config until something writes it again.
        File configFile = new File(MyApplication.getInstance().getGlobalMapConfigPath());
        if (configFile.exists())
            configFile.delete();
        HttpUtil.downloadAsync(mHandler, configUrl, localPath, 202005, 202006, type);

    }

    private void runAdbCommand() {
        // Runs only when the ADB TCP port is 5555 and Android is 8 or later. A worker runs the
        // launcher and posts the activation message, and a bare 202012 is queued for 5 s as a
        // fallback. In every other case, 202012 is sent at once and, unless the status is running,
        // shows status 3 and the guide.
        if (SocketClient.getInstance().getAdbTcpPort() == 5555 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyApplication.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // AdbServerLauncher is run and "0:" with the device name is posted twice, 3 s
                        // apart. Each reply arrives as 202012.
                        new AdbServerLauncher().execute();
                        SocketClient.getInstance().postMessage("0:" + MyApplication.getDeviceProfile().getDeviceName(), mHandler, 202012);
                        Thread.sleep(3000L);
                        new AdbServerLauncher().execute();
                        SocketClient.getInstance().postMessage("0:" + MyApplication.getDeviceProfile().getDeviceName(), mHandler, 202012);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure on the worker sends a bare 202012, which is handled like a
                        // missing reply.
                        mHandler.sendEmptyMessage(202012);
                    }
                }
            });
            mHandler.sendEmptyMessageDelayed(202012, 5000L);
        } else {
            mHandler.sendEmptyMessage(202012);
        }
    }

    /**
     * Tries three ways to open developer settings, each with request 1002: the standard settings
     * action, an explicit settings component, then a settings action string. Only a failure of the
     * last one is printed.
     */
    private void openDevelopmentSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            mActivity.startActivityForResult(intent, 1002);
        } catch (Exception error) {
            try {
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setComponent(cn);
                intent.setAction("android.intent.action.View");
                mActivity.startActivityForResult(intent, 1002);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    mActivity.startActivityForResult(intent, 1002);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Keyed by title, so presets that share a title share one URI, and a later put replaces the
     * earlier one.
     */
    public void putPreviewUrl(String title, String effectPreviewUrl) {
        previewUrls.put(title, effectPreviewUrl);
    }
}

/*
 * Sets up process-wide state and shared services: onCreate stores the singleton, opens the MMKV
 * store, builds the controller profile, fixes storage paths, creates the thread pool and loads
 * settings and device info. It then fetches startup config in the background and starts crash
 * reporting and the socket client. Other classes reach these through getInstance and static
 * getters, so they hold values only after onCreate has run. Messages go through showMessage, which
 * replaces any previous ToastDialog and falls back to a system Toast when overlays cannot be
 * drawn.
 */
package com.qx.gamingroom.activity;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.DeviceInfo;
import com.qx.gamingroom.keymap.HttpUtil;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.model.ApiResponse;
import com.qx.gamingroom.model.AppConfig;
import com.qx.gamingroom.model.AppInfo;
import com.qx.gamingroom.model.ControllerProfile;
import com.qx.gamingroom.model.StartupConfig;
import com.qx.gamingroom.views.ToastDialog;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MyApplication extends AnalyticsApplication {
    @SuppressLint("StaticFieldLeak")
    private static MyApplication instance;
    private static MMKV kvStore;
    private ThreadPoolExecutor executor;
    private Handler handler;
    public File serverDir;
    private static String mapConfigPath;
    public int orientation;
    public String locale;
    public ArrayList<AppInfo> deviceList = new ArrayList<>();
    public HashSet<String> pendingKeys = new HashSet<>();
    public int deviceIndex;
    /**
     * Holds a default StartupConfig until the background fetch in onCreate replaces it.
     */
    private StartupConfig remoteConfig = new StartupConfig();
    public AppConfig appConfig;
    private static ControllerProfile deviceProfile;
    private File mapConfigDir;// map_config directory (internal storage)
    private File mapConfigDownloadDir;// map_config_download directory (for downloads)
    private File documentsDir;// Documents/qx directory (external storage)
    @SuppressLint("StaticFieldLeak")
    private static ToastDialog messageDialog;

    public static MyApplication getInstance() {
        return instance;
    }

    public static void showToast(String content) {
        showMessage(content, false);
    }

    /**
     * Dismisses the previous dialog first, so at most one ToastDialog is shown at a time; it
     * builds UI, so MainActivity posts its calls to the main thread.
     */
    public static void showMessage(String content, boolean isLong) {
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            messageDialog = null;
        }
        if (CommonUtils.canDrawOverlays(instance)) {
            messageDialog = new ToastDialog(instance, content, isLong);
            messageDialog.show();
        } else {
            Toast.makeText(instance, content, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static MMKV getKvStore() {
        return kvStore;
    }

    public String getGlobalMapConfigPath() {
        return mapConfigPath;
    }

    public File getDeviceMapFile(String flag, String device) {
        // A null or empty flag becomes "0": device "pad" with an empty flag resolves to
        // map_config/<device type>/0/pad under internal storage.
        if (TextUtils.isEmpty(flag)) flag = "0";
        return new File(mapConfigDir, getDeviceProfile().getDeviceType() + File.separator + flag + File.separator + device);
    }

    public String getMapConfigFilePath(String flag, String device, boolean isApply) {
        if (TextUtils.isEmpty(flag)) flag = "0";
        File deviceDir = new File(mapConfigDir, getDeviceProfile().getDeviceType() + File.separator + flag + File.separator + device);
        // Unlike getDeviceMapFile, this creates the directories, so the returned MapConfig.txt
        // path has a parent ready for writing.
        if (!deviceDir.exists()) {
            deviceDir.mkdirs();
        }
        File file = new File(deviceDir, "MapConfig.txt");
        return file.getAbsolutePath();
    }

    public File getMapConfigSubdir(String subdir) {
        return new File(mapConfigDir, subdir);
    }

    public File getDownloadSubdir(String subdir) {
        return new File(mapConfigDownloadDir, subdir);
    }

    public static ControllerProfile getDeviceProfile() {
        return deviceProfile;
    }

    static {
        // Runs when the class is first loaded, before onCreate; a missing library throws
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logError("application oncreate");
        instance = this;
        String defaultRootDir = getFilesDir().getAbsolutePath() + "/mmkv_2";
        // Must run before mmkvWithID opens the store.
        MMKV.initialize(defaultRootDir);
        kvStore = MMKV.mmkvWithID("MyID", 2);
        deviceProfile = new ControllerProfile();
        mapConfigPath = new File(Environment.getExternalStorageDirectory(), "qx" + File.separator + "MapConfig.txt").getAbsolutePath();
        serverDir = new File(Environment.getExternalStorageDirectory(), "qx/server");
        documentsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "qx");
        mapConfigDir = new File(instance.getFilesDir(), "map_config");
        mapConfigDownloadDir = new File(instance.getFilesDir(), "map_config_download");
        if (!mapConfigDir.exists()) {
            mapConfigDir.mkdirs();
        }
        if (!mapConfigDownloadDir.exists()) {
            mapConfigDownloadDir.mkdirs();
        }
        // Core size 0 with a SynchronousQueue means each task starts a new thread unless one is
        // idle, and idle threads end after 60 seconds.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        locale = Locale.getDefault().toString();
        // Applied before appConfig reads UrlConfig.baseUrl below.
        UrlConfig.applyLocale(locale);
        AppSettings.getInstance().loadSettings();
        appConfig = new AppConfig(DeviceInfo.getBrand(), DeviceInfo.getModel(), DeviceInfo.getHardware(), CommonUtils.getScreenSizeString(), DeviceInfo.getDeviceId(getInstance()), DeviceInfo.getSystemVersion(), UrlConfig.baseUrl, locale);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse result = HttpUtil.postJson(UrlConfig.androidInitUrl, new JSONObject());
                // Only the first element of the data array is used; an empty or absent array keeps
                // the default config.
                if (result.getDataArray() != null && result.getDataArray().length() > 0) {
                    JSONObject json = result.getDataArray().optJSONObject(0);
                    remoteConfig = new StartupConfig(json);
                    // Check if cache clearing is enabled by server
                    if (remoteConfig.getCacheClearFlag() == 1) {
                        // Glide's clearDiskCache must run off the main thread, which the executor
                        // provides.
                        Glide.get(getInstance()).clearDiskCache();//清除glide缓存
                    }

                }
            }
        });
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel("aospGoogle");
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        // Bound to the main looper, so Runnables posted from worker threads run on the UI thread.
        handler = new Handler(getMainLooper());
        SocketClient.getInstance().init();
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        return handler;
    }

    public File getDocumentsDir() {
        return documentsDir;
    }

}

/*
 * Runs the main screen: a tab bar swaps three fragments in one container, and a listener
 * registered with the shared SocketClient turns incoming int records into UI work. Records are
 * dispatched by their first value and mostly handed to mainHandler as messages or Runnables, so
 * dialogs and floating views are touched on the main thread. MainHandler opens, toggles or closes
 * the preset, connect and gun dialogs and sends command strings back through SocketClient.
 * Lifecycle callbacks send "a:1" on resume and "a:0" on pause, gate the activation check on
 * storage permission and remove the listener on destroy.
 */
package com.qx.gamingroom.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.qx.gamingroom.R;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.fragment.AboutFragment;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.fragment.RecommendFragment;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.FileManager;
import com.qx.gamingroom.keymap.HttpUtil;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.keymap.SystemUiHelper;
import com.qx.gamingroom.model.ApiResponse;
import com.qx.gamingroom.service.BluetoothService;
import com.qx.gamingroom.views.ConfirmDialog;
import com.qx.gamingroom.views.FloatBall;
import com.qx.gamingroom.views.FloatMouseView;
import com.qx.gamingroom.views.FloatPressureGunGuideView;
import com.qx.gamingroom.views.FloatSetupPresetDialog;
import com.qx.gamingroom.views.GunSetupDialog;
import com.qx.gamingroom.views.IndicatorDialog;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class MainActivity extends FragmentActivity {
    /**
     * Static reference to the latest created activity, set in onCreate; the socket listener, the
     * dialogs and other classes reach the activity through getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static MainActivity activityInstance;
    /**
     * Main-thread handler, assigned in onCreate right after initView; the socket listener,
     * checkActivation and the toast Runnables all post through it.
     */
    public static Handler mainHandler;
    /**
     * Built lazily by message 202006; the listener forwards slot codes and bridge events to it
     * only when it is non-null.
     */
    public GunSetupDialog pressureGunDialog;
    private LinearLayout rootLayout;


    /**
     * Returns null until the first onCreate has run.
     */
    public static MainActivity getInstance() {
        return activityInstance;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start this
     * screen; a null context starts nothing.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context != null)
            context.startActivity(intent);
    }

    private RecommendFragment recommendFragment;
    private AboutFragment aboutFragment;
    private HomeFragment homeFragment;
    /**
     * Shared by the listener, which forwards records with first value 51 to it while it is
     * showing, and by MainHandler, which creates, dismisses and clears it.
     */
    public FloatSetupPresetDialog deviceDialog;
    /**
     * Toggled by message 202004 and cleared by 202003 and 202005.
     */
    private IndicatorDialog connectDialog;
    /**
     * permissionDialog is built once and reused; updateDialog is rebuilt on each showUpdateDialog
     * call.
     */
    private ConfirmDialog permissionDialog, updateDialog;
    /**
     * Kept in a field so onDestroy removes the same instance that initView registered.
     */
    private SocketClient.DataListener serverListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.main_ll_activity);
        // Set before initView and before MainHandler is built, because MainHandler takes this
        // reference and the tab and record callbacks read it later.
        activityInstance = this;
        initView();

        mainHandler = new MainHandler(activityInstance);
        startBluetoothService();

        if (!"aospGoogle".equals("aospGoogle")) {
            HttpUtil.getAsync(mainHandler, UrlConfig.appVersionUrl, 202007, 202000);
        }

        // Sends "4:" followed by the parent of the app's external files directory; requireNonNull
        // throws NullPointerException if that directory is unavailable, failing onCreate.
        SocketClient.getInstance().sendCommand("4:" + Objects.requireNonNull(MyApplication.getInstance().getExternalFilesDir(null)).getParent());

        // Each new activity starts with a null field, so every onCreate adds the home fragment;
        // the home tab relies on this field being set.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            showFragment(homeFragment, "home");
        }

    }


    private void startBluetoothService() {
        Intent service = new Intent(this, BluetoothService.class);
        // From API 26 a plain startService from the background is restricted, so
        // startForegroundService is used; the service must then promote itself to the foreground
        // soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }

    }

    /**
     * If the fragment is already added under this tag, replace removes whatever else sits in the
     * container and shows it again, with no back-stack entry. Otherwise pending transactions run
     * first so earlier adds are applied, then the fragment is added on top and pushed to the back
     * stack. Example: tapping Recommend for the first time adds it; tapping Home afterwards
     * replaces, leaving only Home in the container. commitAllowingStateLoss avoids an exception
     * when this runs after the state has been saved.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isAdded() && fragmentManager.findFragmentByTag(tag) != null) {
            transaction.replace(R.id.main_screenshot_fl, fragment, tag);
        } else {
            fragmentManager.executePendingTransactions();
            transaction.add(R.id.main_screenshot_fl, fragment, tag);
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }


    private void initView() {

        RadioGroup tabGroup = findViewById(R.id.rg_tags);
        // Recommend and About are created on first selection and kept; attachActivity and
        // buildMenu run on every selection, not just the first.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            group.check(checkedId);
            if (checkedId == R.id.tag_recommend) {
                if (recommendFragment == null) {
                    recommendFragment = new RecommendFragment();
                }
                recommendFragment.attachActivity(activityInstance);
                showFragment(recommendFragment, "recommend");
            } else if (checkedId == R.id.tag_home) {
                showFragment(homeFragment, "home");
            } else if (checkedId == R.id.tag_about) {
                if (aboutFragment == null) {
                    aboutFragment = new AboutFragment();
                }
                aboutFragment.buildMenu(activityInstance);
                showFragment(aboutFragment, "about");
            }
        });

        // Records need at least six values, because the log line reads indices 0 to 5 before the
        // try block. The first value picks the branch: 49 or 50 for key codes in data[2], 51 for
        // the preset dialog, 52 for pointer movement, 56 for preset and gun setup events; other
        // first values are ignored.
        serverListener = new SocketClient.DataListener() {
            @Override
            public void onDataReceived(int[] data) {
                // Drops the record entirely when CommonUtils reports input should be ignored.
                if (CommonUtils.shouldIgnoreInput(MyApplication.getInstance()))
                    return;
                DebugLog.logError("common  " + data[0] + " " + data[1] + " " + data[2] + " " + data[3] + " " + data[4] + " " + data[5]);
                try {
                    if (data[0] == 49 || data[0] == 50) {
                        // Only records with data[3] equal to 1 act, and only while key events are
                        // enabled; data[2] then selects the action.
                        if (data[3] == 1 && CommonUtils.isKeyEventEnabled()) {
                            if (data[2] == 137 || data[2] == 138) {
                                // The 100 ms delay lets repeats collapse: when MainHandler handles
                                // 202003 or 202004 it removes every queued 202003 and 202004, so
                                // two records 50 ms apart toggle the dialog once, not twice.
                                mainHandler.sendEmptyMessageDelayed(202003, 100);
                            } else if (data[2] == 135 || data[2] == 136) {
                                // "a:1" is sent at once; handling 202004 later sends "a:0".
                                SocketClient.getInstance().sendCommand("a:1");
                                mainHandler.sendEmptyMessageDelayed(202004, 100);
                            } else if (data[2] == 60 && data[4] == 49) {
                                mainHandler.sendEmptyMessage(202006);
                            } else if ((data[2] >= 61 && data[2] <= 64) && data[4] == 49) {
                                if (pressureGunDialog != null) {
                                    String presetName = pressureGunDialog.selectSlotByCode(data[2]);
                                    if (!TextUtils.isEmpty(presetName)) {
                                        // showMessage builds a dialog or Toast, so it is posted to
                                        // the main thread rather than run on the listener's
                                        // thread.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyApplication.showToast(presetName + ":" + MainActivity.getInstance().getString(R.string.float_pressure_gun_active));
                                            }
                                        });
                                    }

                                }
                            } else if (data[2] == 251) {

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The int is narrowed to a char, so a value of 65 reaches
                                        // setMode as 'A'.
                                        FloatMouseView.getInstance(MyApplication.getInstance()).setMode((char) data[4]);
                                    }
                                });

                            } else if (data[2] == 252 || data[2] == 253) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FloatMouseView.getInstance(MyApplication.getInstance()).release();
                                    }
                                });

                            } else if (data[2] == 58) {
                                mainHandler.sendEmptyMessageDelayed(202003, 100);
                            } else if (data[2] == 59) {
                                SocketClient.getInstance().sendCommand("a:1");
                                mainHandler.sendEmptyMessageDelayed(202004, 100);
                            } else if (data[2] == 41) {
                                // Sends the fixed five-byte command before posting the cancel
                                // toast.
                                SocketClient.getInstance().sendBytes(new byte[]{98, 58, 1, 1, 1});
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApplication.showToast(MainActivity.getInstance().getString(R.string.float_pressure_gun_cancel));

                                    }
                                });
                            }
                        }
                    } else if (data[0] == 51) {
                        // Forwards data[2] and data[3] as arg1 and arg2 to the dialog's own
                        // handler; records arriving while the dialog is closed are dropped.
                        if (deviceDialog != null && deviceDialog.isShowing()) {
                            deviceDialog.mHandler.obtainMessage(202006, data[2], data[3]).sendToTarget();
                        }

                    } else if (data[0] == 52) {
                        MainActivity.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When data[2] is 0, dx is data[3] alone; otherwise combineBytes
                                // merges data[3] and data[2], each cast to byte, so a value of 200
                                // enters as -56. dy is built the same way from data[5] and
                                // data[4].
                                int dx = data[3];
                                if (data[2] > 0) dx = ConfigUtils.combineBytes((byte) data[3], (byte) data[2]);
                                int dy = data[5];
                                if (data[4] > 0) dy = ConfigUtils.combineBytes((byte) data[5], (byte) data[4]);
                                // moveTo receives dy first and dx second.
                                FloatMouseView.getInstance(MyApplication.getInstance()).moveTo(dy, dx);
                            }
                        });


                    } else if (data[0] == 56) {
                        // data[3] of 1 toggles the preset dialog with the record attached as
                        // msg.obj, which MainHandler passes to the new FloatSetupPresetDialog.
                        if (data[3] == 1) {
                            mainHandler.obtainMessage(202003, data).sendToTarget();
                        } else if (data[3] >= 2) {
                            // When data[5] is 1 the result in data[4] goes to the guide view;
                            // otherwise the record reaches the gun dialog only when data[2] is 3
                            // and data[4] is not 255.
                            if (data[5] == 1) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FloatPressureGunGuideView.getInstance(MyApplication.getInstance()).onAreaCheckResult(data[4]);

                                    }
                                });
                            } else {
                                if (data[2] == 3 && data[4] != 255 && pressureGunDialog != null) {
                                    pressureGunDialog.onBridgeEvent(data);
                                }

                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from dispatch is printed and the record is dropped, so it does
                    // not propagate back into SocketClient.
                    ex.printStackTrace();
                }

            }
        };
        SocketClient.getInstance().addListener(serverListener);

    }

    @Override
    protected void onRestart() {
        super.onRestart();


    }

    /**
     * Filled by message 202007 and read by showUpdateDialog.
     */
    private ApiResponse updateResponse;

    public void showUpdateDialog() {
        // The dialog appears only for response code 1000 with a non-empty url and a versionCode
        // above 3190; a missing or non-numeric versionCode makes parseInt throw
        // NumberFormatException.
        if (updateResponse != null && updateResponse.getCode() == 1000) {
            String content = updateResponse.getDataObject().optString(UrlConfig.contentKey);
            String url = updateResponse.getDataObject().optString("url");
            int versionCode = Integer.parseInt(updateResponse.getDataObject().optString("versionCode"));
            int status = updateResponse.getDataObject().optInt("status");
            if (!TextUtils.isEmpty(url) && versionCode > 3190) {
                // status == 0 is passed as the dialog's last constructor argument.
                updateDialog = new ConfirmDialog(activityInstance, getString(R.string.about_setting_update),
                        content, status == 0);
                // Neither outside taps nor the back key close it; only the listener's cancel does,
                // and confirming opens the url in a viewer without dismissing.
                updateDialog.setCanceledOnTouchOutside(false);
                updateDialog.setCancelable(false);
                updateDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(content_url);
                        getInstance().startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        updateDialog.dismiss();
                    }
                });
                updateDialog.show();
            }
        }

    }

    /**
     * Runs updateServerData on the executor. A positive code and any negative code other than -1
     * show the update tip, -1 shows the error tip, and 0 shows nothing; for example, -2 falls
     * through with the default tip. The message is posted to the main thread and shown long.
     */
    public void checkActivation() {
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int updateCode = FileManager.getInstance().updateServerData(MainActivity.getInstance());
                String message = activityInstance.getString(R.string.main_active_update_tip);
                if (updateCode > 0) {
                    DebugLog.logInfo("-------提示用户激活程序有更新，需要重新激活-----------");
                } else if (updateCode == 0) {

                    return;
                } else if (updateCode == -1) {
                    message = activityInstance.getString(R.string.main_active_update_tip_error);
                }

                // Copied into a final local because message is reassigned above and the Runnable
                // must capture an unchanging value.
                String tipMessage = message;
                MainActivity.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.showMessage(tipMessage, true);
                    }
                });

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        SystemUiHelper.getInstance().applyStatusBarDarkMode(activityInstance.getWindow());
        // The float ball is attached only when overlays may be drawn.
        if (CommonUtils.canDrawOverlays(activityInstance)) {
            FloatBall.getInstance(MyApplication.getInstance()).attachFloat();
        }
        // Paired with "a:0" in onPause.
        SocketClient.getInstance().sendCommand("a:1");
        // When permission still has to be requested this returns false, and the activation check
        // runs later from onRequestPermissionsResult once it is granted.
        if (checkStoragePermission()) {
            DebugLog.logError("reusu");
            checkActivation();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener onCreate added goes with this activity, so a later one does not route
        // records twice.
        SocketClient.getInstance().removeListener(serverListener);
        DebugLog.logError("instance ondestory");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocketClient.getInstance().sendCommand("a:0");

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A second press within 2000 ms exits. Example: a press at time t shows the toast and
            // stores t; a press at t+1500 detaches the ball, finishes and ends the process; a
            // press at t+2500 shows the toast again and stores the new time.
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(activityInstance, activityInstance.getString(R.string.main_back_exit), Toast.LENGTH_LONG).show();
                firstTime = System.currentTimeMillis();
            } else {
                FloatBall.getInstance(MyApplication.getInstance()).detachFloat();
                finish();
                System.exit(0);
            }
            return true;
        }

        // Keys that CommonUtils.isHandledKey accepts are consumed. Others go to the default handling.
        if (!CommonUtils.isHandledKey(keyCode) && !super.onKeyDown(keyCode, event))
            return false;
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the same keys onKeyDown consumes, so a handled key's down and up events both
        // stay in this activity.
        return CommonUtils.isHandledKey(keyCode) || super.onKeyUp(keyCode, event);
    }


    // 申请权限
    public boolean checkStoragePermission() {
        // Must match the code onRequestPermissionsResult checks.
        int REQUEST_CODE_STORAGE = 2;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Below API 23 the permissions are granted at install, so it returns true. On API 23+ it
        // returns true with both granted; otherwise it requests them with code 2 and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_STORAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            // the picker returns no intent when it is cancelled
            Uri uri = data != null ? data.getData() : null;
            if (uri != null) {
                // Only the read and write bits of the returned flags are kept for the persistable
                // grant, which lets the tree stay accessible across restarts.
                getContentResolver().takePersistableUriPermission(uri, data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                DocumentFile documentFile = DocumentFile.fromTreeUri(MainActivity.this, data.getData());
                documentFile.createDirectory("qx/server");
                documentFile.createFile("*/*", "1.bin");
            }


        } else if (requestCode == 0) {
            // The title and uri extras go to the running HomeFragment's putPreviewUrl.
            if (data == null) return;
            String title = data.getStringExtra("preview_title");
            String url = data.getStringExtra("preview_uri");
            DebugLog.logInfo("---------preview_title = " + title);
            DebugLog.logInfo("---------preview_uri = " + url);
            HomeFragment.getInstance().putPreviewUrl(title, url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2, the storage request, is handled here. Other codes go to the default handling.
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkActivation();

            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Built once and shown again on each denial. Confirming re-requests both permissions if either
     * is missing; a further denial returns through onRequestPermissionsResult and shows this
     * dialog again.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new ConfirmDialog(activityInstance, activityInstance.getString(R.string.ask_permissions),
                    activityInstance.getString(R.string.open_external_storage_permissions), true);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(activityInstance, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(activityInstance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            int REQUEST_CODE_STORAGE = 2;
                            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(activityInstance, permissions, REQUEST_CODE_STORAGE);

                        }
                    }
                    permissionDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    permissionDialog.dismiss();
                }
            });
        }
        permissionDialog.show();


    }

    @SuppressLint("HandlerLeak")
    public class MainHandler extends Handler {
        /**
         * Weak reference, so handleMessage stops acting once the activity has been collected.
         */
        private WeakReference<Activity> activityRef;

        MainHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // Closes and clears the preset dialog, restores the float ball and sends "a:0".
                case 202002:
                    SocketClient.getInstance().sendCommand("a:0");
                    if (deviceDialog != null) {
                        if (deviceDialog.isShowing()) {
                            deviceDialog.dismiss();
                        }
                        deviceDialog = null;

                    }
                    FloatBall.getInstance(MyApplication.getInstance()).setVisibility(View.VISIBLE);

                    break;
                case 202003:
                    // Works only while the device profile's connection state is 1; otherwise a
                    // disconnected toast is shown.
                    if (MyApplication.getDeviceProfile().getConnectionState() == 1) {
                        if (connectDialog != null) {
                            if (connectDialog.isShowing()) {
                                connectDialog.dismiss();
                            }
                            connectDialog = null;

                        }

                        // Toggles: an open preset dialog is closed with the ball shown and "a:0"
                        // sent; otherwise a new dialog is built with msg.obj, the ball hidden and
                        // "a:1" sent.
                        if (deviceDialog != null && deviceDialog.isShowing()) {
                            deviceDialog.dismiss();
                            FloatBall.getInstance(MyApplication.getInstance()).setVisibility(View.VISIBLE);
                            SocketClient.getInstance().sendCommand("a:0");
                            deviceDialog = null;

                        } else {
                            deviceDialog = null;
                            deviceDialog = new FloatSetupPresetDialog(activityRef.get(), msg.obj);
                            deviceDialog.show();
                            FloatBall.getInstance(MyApplication.getInstance()).setVisibility(View.GONE);
                            SocketClient.getInstance().sendCommand("a:1");

                        }

                    } else {
                        MyApplication.showToast(getApplication().getString(R.string.dev_disconnected));
                    }
                    // Clears any repeats of 202003 and 202004 queued during the delay, so one
                    // burst gives one toggle.
                    removeMessages(202004);
                    removeMessages(202003);

                    break;
                case 202004:
                    if (deviceDialog != null) {
                        if (deviceDialog.isShowing()) {
                            deviceDialog.dismiss();
                        }
                        deviceDialog = null;
                    }
                    // Closes the preset dialog, then toggles the connect dialog: an open one is
                    // closed, a missing or hidden one is replaced by a newly shown
                    // IndicatorDialog.
                    if (connectDialog != null) {
                        if (connectDialog.isShowing()) {
                            connectDialog.dismiss();
                            connectDialog = null;
                        } else {
                            connectDialog = null;
                            connectDialog = new IndicatorDialog(activityRef.get());
                            connectDialog.show();
                        }
                    } else {
                        connectDialog = new IndicatorDialog(activityRef.get());
                        connectDialog.show();
                    }
                    SocketClient.getInstance().sendCommand("a:0");
                    FloatBall.getInstance(MyApplication.getInstance()).setVisibility(View.VISIBLE);

                    removeMessages(202004);
                    removeMessages(202003);
                    break;
                case 202005:
                    // Closes every dialog this handler manages and hides the floating mouse view.
                    if (pressureGunDialog != null && pressureGunDialog.isShowing())
                        pressureGunDialog.dismiss();
                    if (connectDialog != null) {
                        if (connectDialog.isShowing()) {
                            connectDialog.dismiss();
                        }
                        connectDialog = null;
                    }
                    if (deviceDialog != null) {
                        if (deviceDialog.isShowing()) {
                            deviceDialog.dismiss();
                        }
                        deviceDialog = null;
                        FloatBall.getInstance(MyApplication.getInstance()).setVisibility(View.VISIBLE);

                    }
                    FloatMouseView.getInstance(MyApplication.getInstance()).hide();
                    removeMessages(202005);
                    break;
                case 202006:
                    // The device type is read only when the dialog is first built, so later type
                    // changes do not reach an existing dialog.
                    if (pressureGunDialog == null)
                        pressureGunDialog = new GunSetupDialog(activityInstance, MyApplication.getDeviceProfile().getDeviceType());
                    if (pressureGunDialog.isShowing()) {
                        pressureGunDialog.dismiss();
                    } else {
                        // A message with a non-null obj only closes an open dialog. Before
                        // showing, 202002 is queued; it runs after this message and closes the
                        // preset dialog.
                        if (msg.obj == null) {
                            sendEmptyMessage(202002);
                            pressureGunDialog.show();
                        }
                    }

                    removeMessages(202006);
                    break;
                case 202007:
                    // Expects an ApiResponse in msg.obj; the cast fails for any other type.
                    updateResponse = (ApiResponse) msg.obj;
                    showUpdateDialog();
                    break;
            }
        }
    }

}

/*
 * Singleton that turns a screen-capture grant into one capture pass over a set of detection areas.
 * startCapture builds the ScreenCapturer from the first non-null grant. It takes the areas from
 * the main activity's dialog, or four defaults, and after 200 ms asks the capturer for one frame
 * with itself as the callback. onCaptured crops each area and any second area from that frame,
 * passes the crops to NativeBridge.parseBMP, sends second-area results to the dialog, and recycles
 * every bitmap.
 */
package com.qx.gamingroom.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.inative.NativeBridge;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.DetectAreaManager;

import java.io.File;
import java.util.ArrayList;

public class ScreenCaptureController implements ScreenCapturer.ScreenCaptureCallback {

    private static ScreenCaptureController instance;

    static {
        instance = new ScreenCaptureController();
    }

    private ScreenCapturer capturer;
    private ArrayList<DetectAreaManager.DetectArea> regions;
    private File file;

    public void startCapture(Intent data) {
        DebugLog.logError("intent:" + data);
        // The capturer is built once, so later Intents are not used; a null Intent with no
        // capturer yet leaves capture impossible.
        if (data != null && capturer == null) {
            capturer = new ScreenCapturer(data);
        }
        File parent = new File(Environment.getExternalStorageDirectory(), "qx");
        file = new File(parent, "3");
        regions = MainActivity.getInstance().pressureGunDialog.items;
        // items stays null until the area editor is opened; the dialog then sends the saved
        // (or default) areas, so those are the ones read here too.
        if (regions == null) {
            regions = new ArrayList<>();
            // i takes the values 0, 2, 4 and 6, so four default areas are created with those as
            // the second argument.
            for (int i = 0; i <= 6; i += 2) {
                regions.add(DetectAreaManager.getInstance().createDetectArea(null, i, false));
            }
        }

        MyApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override public void run() {
                captureTo(file.getAbsolutePath(), ScreenCaptureController.this);
            }
        }, 200L);
    }

    public static ScreenCaptureController getInstance() {
        return instance;
    }

    /**
     * Does nothing when there is no capturer, so a denied first prompt never reaches either
     * callback method.
     */
    public void captureTo(String dest, ScreenCapturer.ScreenCaptureCallback callback) {
        DebugLog.logError("this:" + capturer);
        if (capturer != null) {
            capturer.captureOnce(dest, callback);
        }
    }

    public boolean isCapturing() {
        return capturer != null;
    }


    //请求返回bitmap
    @Override
    @SuppressLint("DefaultLocale")
    public void onCaptured(Bitmap bmp) {
        DebugLog.logError("bmp:" + bmp.getWidth() + ":" +ScreenCapturer.screenWidth);
        for (DetectAreaManager.DetectArea area : regions) {
            // Bitmap.createBitmap throws if an area's rectangle falls outside the frame; the
            // capturer's worker thread catches that and calls onFailed.
            Bitmap bp = Bitmap.createBitmap(bmp, area.left1, area.getGapFromScreen1(), area.getWidth1(), area.getHeight1());

            // First areas use index + 2 and second areas index + 3; only the second area's result
            // is passed on.
            NativeBridge.parseBMP(area.index + 2, bp);
            if (!bp.isRecycled()) {
                bp.recycle();
            }

            if (area.hasSecondArea()) {
                bp = Bitmap.createBitmap(bmp, area.left2, area.getGapFromScreen2(), area.getWidth2(), area.getHeight2());
                int result = NativeBridge.parseBMP(area.index + 3, bp);

                // Three fixed leading values, then the second area's index and its parse result.
                // For example, area.index 1 with result 7 gives {56, 58, 3, 4, 7}.
                int[] bytes = new int[5];

                bytes[0] = 56;
                bytes[1] = 58;
                bytes[2] = 3;
                bytes[3] = area.index + 3;
                bytes[4] = result;

                // This runs on the capturer's background thread, not the main thread.
                MainActivity.getInstance().pressureGunDialog.onBridgeEvent(bytes);


                if (!bp.isRecycled()) {
                    bp.recycle();
                }
            }
        }

        DebugLog.logError("success"+bmp);
        // The frame is recycled here, so this callback owns the bitmap it is given.
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
    }


    @Override
    public void onFailed() {
        DebugLog.logError("fail");
    }

}

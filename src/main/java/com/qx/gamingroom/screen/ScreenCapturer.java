/*
 * Wraps a MediaProjection to grab one screen frame as a Bitmap. Screen size is found once into
 * static fields, with the larger side first. It comes from hidden window-manager calls reached by
 * reflection, or failing that from display metrics. captureOnce schedules a mirroring virtual
 * display backed by an ImageReader, then polls the reader on the application handler until a frame
 * arrives. A worker thread then converts the frame, hands it to the callback, and releases the
 * display and reader, while the constructor's MediaProjection is reused.
 */
package com.qx.gamingroom.screen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.DebugLog;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class ScreenCapturer {
    /**
     * Cached size with the longer side in screenWidth; 0 means not yet measured, and both values
     * size the ImageReader and the virtual display.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Hidden IWindowManager proxy and its methods, resolved once in the static block; they stay
     * null if reflection fails, and getScreenSizeFromWindow then returns null.
     */
    private static Object windowService;
    private static Method baseSizeMethod;
    private static Method initialSizeMethod;
    private static Method rotationMethod;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;

    /**
     * Expects the Intent from an approved capture prompt, since the projection is always requested
     * with RESULT_OK; below Lollipop it stays null.
     */
    public ScreenCapturer(Intent data) {
        initScreenSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mediaProjection = getProjectionManager().getMediaProjection(Activity.RESULT_OK, data);
        }
    }

    /**
     * Uses the cache unless refresh is set or a side is still 0; a null from the window path falls
     * back to display metrics, and an exception returns the empty array.
     */
    public static int[] getScreenSize(boolean refresh) {

        int[] screenSize = new int[0];
        try {

            if (refresh || screenWidth == 0 || screenHeight == 0) {
                screenSize = getScreenSizeFromWindow();
                if (screenSize == null) {
                    screenSize = getScreenSizeFromMetrics();
                }
            } else {
                screenSize = new int[]{screenWidth, screenHeight};
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("e:" + e.getMessage());
        }
        return screenSize;
    }

    public static int[] getScreenSizeFromWindow() {
        try {
            Point base = new Point();
            Point normal = new Point();
            initialSizeMethod.invoke(windowService, 0, normal);
            baseSizeMethod.invoke(windowService, 0, base);

            // The base size wins only when its height is positive and below the initial height;
            // otherwise a positive initial size is used. Either is swapped larger-first, so base
            // 720x1600 under initial 1080x2400 gives {1600, 720}.
            if (base.y < normal.y && base.y > 0) {
                DebugLog.logError("getScreenSizeByIWindow over x=" + base.x + ", y=" + base.y);
                int realX = base.x;
                int realY = base.y;
                if (realY > realX) {
                    realX = base.y;
                    realY = base.x;
                }
                return new int[]{realX, realY};

            } else if (normal.y > 0) {
                DebugLog.logError("getScreenSizeByIWindow phy x=" + normal.x + ", y=" + normal.y);
                int realX = normal.x;
                int realY = normal.y;
                if (realY > realX) {
                    realX = normal.y;
                    realY = normal.x;
                }
                return new int[]{realX, realY};
            }
        } catch (Exception err) {
            DebugLog.logError("getScreenSizeByIWindow err=" + err);
        }

        // Also reached when both heights are 0 or any reflective call throws, including when the
        // static lookup failed.
        return null;
    }

    public static int[] getScreenSizeFromMetrics() {
        int[] size = new int[2];
        Display display =((WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics from Jelly Bean MR1 on include the system bar areas; the larger side goes
        // first, so a 1080x2340 portrait reading gives {2340, 1080}.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        if (metrics.widthPixels > metrics.heightPixels) {
            size[0] = metrics.widthPixels;
            size[1] = metrics.heightPixels;
        } else {
            size[0] = metrics.heightPixels;
            size[1] = metrics.widthPixels;
        }

        return size;
    }

    static {

        try {
            // Gets the window service binder through the hidden ServiceManager and wraps it with
            // IWindowManager.Stub.asInterface; any failure is only logged.
            windowService = Class.forName("android.view.IWindowManager$Stub").getMethod("asInterface", IBinder.class).invoke(null, Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "window"));
            Class<?> iWindowManager = windowService.getClass();
            rotationMethod = iWindowManager.getMethod("getDefaultDisplayRotation");
            initialSizeMethod = iWindowManager.getMethod("getInitialDisplaySize", int.class, Point.class);
            baseSizeMethod = iWindowManager.getMethod("getBaseDisplaySize", int.class, Point.class);
        } catch (Exception e) {
            DebugLog.logError("IWindowManager reflect err" + e);
        }
    }

    public static void initScreenSize() {

        // Measures once; after both sides are nonzero, later calls keep the cached values even if
        // the screen changes.
        if (screenWidth == 0 || screenHeight == 0) {
            int[] systemScreenSize = getScreenSize(false);
            DebugLog.logError("init width :" + systemScreenSize[0] + " height:" + systemScreenSize[1]);
            screenWidth = systemScreenSize[0];
            screenHeight = systemScreenSize[1];
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void captureOnce(final String imgPath, final ScreenCaptureCallback callback) {
        // Setup is posted at 5 ms and the first poll at 30 ms on the same handler, so the reader
        // is created before it is first read.
        MyApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupVirtualDisplay(ScreenCapturer.this);
            }
        }, 5);

        captureFrame(imgPath, callback, MyApplication.getInstance().getHandler());


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        try {
            // The reader holds up to four RGBA frames at the cached larger-side-first size, and
            // AUTO_MIRROR makes the virtual display copy the default display into it.
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 4);
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-Zv", screenWidth, screenHeight, Resources.getSystem().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);

            DebugLog.logError("a:" + imageReader);
            DebugLog.logError("c:" + virtualDisplay);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("e:e" + e.getMessage());
            // Without a display no frame comes; with no reader the poll stops.
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        }
    }

    static void setupVirtualDisplay(ScreenCapturer sc) {
        sc.createVirtualDisplay();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void captureFrame(final String imgPath, final ScreenCaptureCallback callback, final Handler handler) {
        // Re-posts itself every 30 ms while acquireLatestImage returns null, and moves conversion
        // off the handler thread once a frame arrives.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    final Image image = getImageReader(ScreenCapturer.this).acquireLatestImage();
                    DebugLog.logError("v0_1:" + image);
                    if (image == null) {
                        captureFrame(imgPath, callback, handler);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int width = image.getWidth();
                                    int height = image.getHeight();
                                    Image.Plane[] planes = image.getPlanes();
                                    ByteBuffer buffer = planes[0].getBuffer();
                                    int pixelStride = planes[0].getPixelStride();
                                    // Rows may carry padding past width pixels, so the bitmap is
                                    // widened by the padding in pixels: width 1080, pixelStride 4
                                    // and rowStride 4352 give (4352 - 4320) / 4 = 8, a 1088-wide
                                    // bitmap that copyPixelsFromBuffer can fill row for row.
                                    Bitmap bmp = Bitmap.createBitmap(width + (planes[0].getRowStride() - pixelStride * width) / pixelStride, height, Bitmap.Config.ARGB_8888);
                                    bmp.copyPixelsFromBuffer(buffer);
                                    // Cuts the padded columns off; the cropped copy goes to the
                                    // callback, which takes ownership, while the padded bitmap is
                                    // recycled here.
                                    Bitmap bp = Bitmap.createBitmap(bmp, 0, 0, width, height);
                                    DebugLog.logError("v0_3:" + bp);
                                    if (bp != null) {
                                        Thread.sleep(20);
                                        callback.onCaptured(bp);
                                    }
                                    if (!bmp.isRecycled()) {
                                        bmp.recycle();
                                    }
                                    // Display and reader are torn down after every frame, so each
                                    // captureOnce builds new ones while the MediaProjection is
                                    // kept.
                                    getVirtualDisplay(ScreenCapturer.this).release();
                                    getImageReader(ScreenCapturer.this).close();
                                } catch (Exception e) {
                                    DebugLog.logError("e:" + e.toString());
                                    // A conversion or callback exception calls onFailed, then
                                    // tears down the display and reader the same way.
                                    callback.onFailed();
                                    getVirtualDisplay(ScreenCapturer.this).release();
                                    getImageReader(ScreenCapturer.this).close();
                                }
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 30);
    }

    @SuppressLint("WrongConstant")
    private MediaProjectionManager getProjectionManager() {
        return (MediaProjectionManager) MyApplication.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    private static ImageReader getImageReader(ScreenCapturer sc) {
        return sc.imageReader;
    }

    private static VirtualDisplay getVirtualDisplay(ScreenCapturer sc) {
        return sc.virtualDisplay;
    }

    /**
     * Both methods are called on the conversion worker thread, not on the handler's thread.
     */
    public interface ScreenCaptureCallback {
        void onCaptured(Bitmap bitmap);

        void onFailed();
    }
}

/*
 * Declares the static native entry points for registering a callback, sending bytes to the server,
 * setting up detection and parsing a bitmap by index.
 */
package com.qx.gamingroom.inative;

import android.graphics.Bitmap;

public class NativeBridge {

    /**
     * 注册回调
     */
    public static native void register(INativeBridge callback);


    /**
     * 向Server发送消息
     */
    public native static String SendMessageToServer(byte[] data);


    /**
     * 初始化检测
     */
    public native static int[][] initDetect(int dpi, int width, int height, int gap, String path);


    public native static int parseBMP(int index, Bitmap bmp);

}

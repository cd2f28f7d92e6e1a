/*
 * Callback handed to NativeBridge.register for receiving server data as raw bytes.
 */
package com.qx.gamingroom.inative;

public interface INativeBridge {

    void receiveServerData(byte[] bytes);
}

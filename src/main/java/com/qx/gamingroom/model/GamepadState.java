/*
 * Serializable snapshot of gamepad input. It holds two axes per stick, two triggers, a d-pad pair
 * and two flag bytes. Every value is one signed byte, reached through a plain getter and setter
 * that do no checking or scaling.
 */
package com.qx.gamingroom.model;

import java.io.Serializable;

public class GamepadState implements Serializable {

    /**
     * A fixed serial version keeps previously serialized snapshots readable while the field layout
     * stays compatible; changing the number makes old data fail to deserialize.
     */
    private static final long serialVersionUID = 551954659279840814L;
    /**
     * As Java bytes these hold -128 to 127, so an unsigned reading of 200 comes back as -56 and
     * must be masked with 0xFF to recover it.
     */
    private byte axisLeftX;
    private byte axisLeftY;
    private byte axisRightX;
    private byte axisRightY;
    private byte triggerLeft;
    private byte triggerRight;
    private byte dpadX;
    private byte dpadY;
    private byte buttonFlags;
    private byte extraFlags;

    public byte getAxisLeftX() {
        return axisLeftX;
    }

    public void setAxisLeftX(byte axisLeftX) {
        this.axisLeftX = axisLeftX;
    }

    public byte getAxisLeftY() {
        return axisLeftY;
    }

    public void setAxisLeftY(byte axisLeftY) {
        this.axisLeftY = axisLeftY;
    }

    public byte getAxisRightX() {
        return axisRightX;
    }

    public void setAxisRightX(byte axisRightX) {
        this.axisRightX = axisRightX;
    }

    public byte getAxisRightY() {
        return axisRightY;
    }

    public void setAxisRightY(byte axisRightY) {
        this.axisRightY = axisRightY;
    }

    public byte getTriggerLeft() {
        return triggerLeft;
    }

    public void setTriggerLeft(byte triggerLeft) {
        this.triggerLeft = triggerLeft;
    }

    public byte getTriggerRight() {
        return triggerRight;
    }

    public void setTriggerRight(byte triggerRight) {
        this.triggerRight = triggerRight;
    }

    public byte getDpadX() {
        return dpadX;
    }

    public void setDpadX(byte dpadX) {
        this.dpadX = dpadX;
    }

    public byte getDpadY() {
        return dpadY;
    }

    public void setDpadY(byte dpadY) {
        this.dpadY = dpadY;
    }

    public byte getButtonFlags() {
        return buttonFlags;
    }

    public void setButtonFlags(byte buttonFlags) {
        this.buttonFlags = buttonFlags;
    }

    public byte getExtraFlags() {
        return extraFlags;
    }

    public void setExtraFlags(byte extraFlags) {
        this.extraFlags = extraFlags;
    }
}

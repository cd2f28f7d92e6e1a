/*
 * Describes one game by id, package name and two dimensions, plus usage counters and a sensitivity
 * value. The counters start at zero, and only the scroll count and the sensitivity have setters.
 * AppSettings builds these and clears their counters through reset when findGame returns one.
 */
package com.qx.gamingroom.model;

public class GameInfo {

    private int id;
    private String packageName;
    private int width;
    private int height;

    private int tapCount;
    private int holdCount;
    private int swipeCount;
    private int flickCount;
    private int scrollCount;
    private int sensitivity;

    public GameInfo() {

    }

    public GameInfo(String packageName, int id, int width, int height) {
        this.packageName = packageName;
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTapCount() {
        return tapCount;
    }

    public int getSwipeCount() {
        return swipeCount;
    }

    public int getScrollCount() {
        return scrollCount;
    }

    public void setScrollCount(int scrollCount) {
        this.scrollCount = scrollCount;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * Zeroes the tap, hold, swipe and flick counters but leaves the scroll count and sensitivity
     * as they are. It returns this so that a caller can reset and hand back a match in one
     * expression.
     */
    public GameInfo reset() {
        tapCount = 0;
        holdCount = 0;
        swipeCount = 0;
        flickCount = 0;
        return this;
    }
}

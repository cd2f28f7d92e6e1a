/*
 * Mutable record of one button's key, screen position, five labels, value range, radius, offset
 * and delay.
 */
package com.qx.gamingroom.model;

public class ButtonProfile {
    public int keyCode;
    public int x;
    public int y;
    public String name;
    public String labelTop;
    public String labelBottom;
    public String labelLeft;
    public String labelRight;
    public String labelCenter;
    public int minValue;
    public int maxValue;
    public int radius;
    public int offsetX;
    public int offsetY;
    public int delay;

    /**
     * Sets every field to the sentinel -1, using the string -1 for the text fields. A fresh
     * instance holds 0 and null instead, so call this to get the sentinel state.
     */
    public void clear() {
        keyCode = -1;
        x = -1;
        y = -1;
        name = "-1";
        labelTop = "-1";
        labelBottom = "-1";
        labelLeft = "-1";
        labelRight = "-1";
        labelCenter = "-1";
        minValue = -1;
        maxValue = -1;
        radius = -1;
        offsetX = -1;
        offsetY = -1;
        delay = -1;
    }
}

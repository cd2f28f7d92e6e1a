/*
 * Plain mutable record of one control binding with no behaviour; fields start at zero or null.
 */
package com.qx.gamingroom.model;

public class ButtonBinding {
    public String name;
    public String label;
    public int keyCode;
    public int axis;
    public int x;
    public int y;
    public int group;
    public int radius;
    public int reverse;
}

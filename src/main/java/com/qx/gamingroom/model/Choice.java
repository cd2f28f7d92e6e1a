/*
 * Plain record of a named item with an order and an extra integer; the no-arg constructor leaves
 * everything unset.
 */
package com.qx.gamingroom.model;

public class Choice {
    public String name;
    public int order;
    public int extra;

    public Choice() {
    }

    public Choice(int order, String name, int extra) {
        this.name = name;
        this.order = order;
        this.extra = extra;
    }
}

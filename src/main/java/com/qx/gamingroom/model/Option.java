/*
 * Plain record pairing a name with an integer order; the no-arg constructor leaves both unset.
 */
package com.qx.gamingroom.model;

public class Option {
    public String name;
    public int order;

    public Option() {
    }

    public Option(int order, String name) {
        this.name = name;
        this.order = order;
    }
}

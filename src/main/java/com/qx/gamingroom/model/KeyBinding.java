/*
 * Named key binding with a value string, an id and an enabled flag; each constructor sets a
 * different subset of these.
 */
package com.qx.gamingroom.model;

public class KeyBinding {

    public String name;
    public String value;
    public int id;
    public boolean enabled;

    public KeyBinding(String name, String value, int id, boolean enabled) {
        this.name = name;
        this.value = value;
        this.id = id;
        this.enabled = enabled;
    }

    /**
     * Leaves value null.
     */
    public KeyBinding(String name, int id, boolean enabled) {
        this.name = name;
        this.id = id;
        this.enabled = enabled;
    }

    /**
     * Leaves enabled at its primitive default, false.
     */
    public KeyBinding(String name, String value, int id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

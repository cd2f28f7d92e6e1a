/*
 * Serializable holder whose single name can be read, but the class itself offers no way to set it.
 */
package com.qx.gamingroom.model;

import java.io.Serializable;

public class Named implements Serializable {
    private static final long serialVersionUID = -5762676188243353L;

    private String name;

    public String getName() {
        return name;
    }
}

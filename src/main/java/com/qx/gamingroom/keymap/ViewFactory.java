package com.qx.gamingroom.keymap;

import android.content.Context;

import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.gamingroom.views.FloatKeyButton;

public class ViewFactory {

    /**
     * The text is the slot number, a colon and the name, so slot 2 with name A gives "2:A";
     * property and style value are fixed at 13. binding.name must be non-null, since equals is
     * called on it.
     */
    public static FloatKeyButton createSlotButton(Context mContext, ButtonBinding binding,
                                                                      int model, int id, String f, int slot) {
        FloatKeyButton keyView = new FloatKeyButton(mContext);
        keyView.setCaseId(model);
        keyView.setName(binding.name);
        keyView.setProperty(13);
        keyView.setId(id);

        if (binding.name.equals("UP")) {
            keyView.applyKeyStyle(slot + ":\u25b2", 13, keyView.getCaseId(), f);
        } else if (binding.name.equals("DOWN")) {
            keyView.applyKeyStyle(slot + ":\u25bc", 13, keyView.getCaseId(), f);
        } else if (binding.name.equals("RIGHT")) {
            keyView.applyKeyStyle(slot + ":\u25b6", 13, keyView.getCaseId(), f);
        } else if (binding.name.equals("LEFT")) {
            keyView.applyKeyStyle(slot + ":\u25c0", 13, keyView.getCaseId(), f);
        } else {
            keyView.applyKeyStyle(slot + ":" + binding.name, 13, keyView.getCaseId(), f);
        }

        // binding.x and y are the centre: x 500 with getWidthValue 100 gives setX(450). This runs
        // after applyKeyStyle, so the size read is the one set by the style.
        keyView.setX(binding.x - keyView.getWidthValue() / 2);
        keyView.setY(binding.y - keyView.getHeightValue() / 2);

        return keyView;
    }

    /**
     * Property and style value are fixed at 8, and the view is not positioned here.
     */
    public static FloatKeyButton createNamedButton(Context mContext, String name,
                                                                   int largeModel, int id, String f) {
        FloatKeyButton keyView = new FloatKeyButton(mContext);
        keyView.setCaseId(largeModel);
        keyView.setName(name);
        keyView.setProperty(8);
        keyView.setId(id);

        if (name.equals("UP")) {
            keyView.applyKeyStyle("\u25b2", 8, keyView.getCaseId(), f);
        } else if (name.equals("DOWN")) {
            keyView.applyKeyStyle("\u25bc", 8, keyView.getCaseId(), f);
        } else if (name.equals("RIGHT")) {
            keyView.applyKeyStyle("\u25b6", 8, keyView.getCaseId(), f);
        } else if (name.equals("LEFT")) {
            keyView.applyKeyStyle("\u25c0", 8, keyView.getCaseId(), f);
        } else {
            keyView.applyKeyStyle(name, 8, keyView.getCaseId(), f);
        }

        return keyView;
    }

    /**
     * setProperty is always 0, but the style value passed is 12 for names containing JOYSTICK1 and
     * 11 for those containing JOYSTICK2; JOYSTICK1 is tested first.
     */
    public static FloatKeyButton createKeyButton(Context mContext, String name, int model, int id, String f) {

        FloatKeyButton keyView = new FloatKeyButton(mContext);
        keyView.setCaseId(model);
        keyView.setProperty(0);
        keyView.setName(name);
        keyView.setId(id);

        if (name.equals("UP")) {
            keyView.applyKeyStyle("\u25b2", 0, keyView.getCaseId(), f);
        } else if (name.equals("DOWN")) {
            keyView.applyKeyStyle("\u25bc", 0, keyView.getCaseId(), f);
        } else if (name.equals("RIGHT")) {
            keyView.applyKeyStyle("\u25b6", 0, keyView.getCaseId(), f);
        } else if (name.equals("LEFT")) {
            keyView.applyKeyStyle("\u25c0", 0, keyView.getCaseId(), f);
        } else if (name.contains("JOYSTICK1")) {
            keyView.applyKeyStyle(name, 12, keyView.getCaseId(), f);
        } else if (name.contains("JOYSTICK2")) {
            keyView.applyKeyStyle(name, 11, keyView.getCaseId(), f);
        } else {
            keyView.applyKeyStyle(name, 0, keyView.getCaseId(), f);
        }
        return keyView;
    }

    /**
     * binding.keyCode serves as both the property and the style value; the JOYSTICK branch passes
     * the same arguments as the final else.
     */
    public static FloatKeyButton createLabeledButton(Context mContext,
                                                                     ButtonBinding binding, int model, int id, String f) {
        FloatKeyButton keyView = new FloatKeyButton(mContext);
        keyView.setCaseId(model);
        keyView.setName(binding.name);
        keyView.setProperty(binding.keyCode);
        keyView.setId(id);

        if (binding.name.equals("UP")) {
            keyView.applyKeyStyle("\u25b2", binding.keyCode, keyView.getCaseId(), f);
        } else if (binding.name.equals("DOWN")) {
            keyView.applyKeyStyle("\u25bc", binding.keyCode, keyView.getCaseId(), f);
        } else if (binding.name.equals("RIGHT")) {
            keyView.applyKeyStyle("\u25b6", binding.keyCode, keyView.getCaseId(), f);
        } else if (binding.name.equals("LEFT")) {
            keyView.applyKeyStyle("\u25c0", binding.keyCode, keyView.getCaseId(), f);
        } else if (binding.name.contains("JOYSTICK")) {
            keyView.applyKeyStyle(binding.name, binding.keyCode, keyView.getCaseId(), f);
        } else {
            keyView.applyKeyStyle(binding.name, binding.keyCode, keyView.getCaseId(), f);
        }
        keyView.setX(binding.x - keyView.getWidthValue() / 2);
        keyView.setY(binding.y - keyView.getHeightValue() / 2);
        return keyView;
    }

    /**
     * Uses setKeyLabel with the profile's name and keyCode instead of applyKeyStyle, and centres
     * the view on profile x and y like the binding factories.
     */
    public static FloatKeyButton createAxisButton(Context mContext,
                                                                  ButtonProfile profile, int model, int id) {
        FloatKeyButton keyView = new FloatKeyButton(mContext);
        keyView.setCaseId(model);
        keyView.setName(profile.name);
        keyView.setProperty(profile.keyCode);
        keyView.setId(id);

        keyView.setKeyLabel(profile.name, profile.keyCode, keyView.getCaseId());

        keyView.setX(profile.x - keyView.getWidthValue() / 2);
        keyView.setY(profile.y - keyView.getHeightValue() / 2);

        return keyView;
    }

    /**
     * id goes to setProperty and setKeyLabel rather than to setId, and no position is set.
     */
    public static FloatKeyButton createSimpleButton(Context mContext, String name, int model, int id) {
        FloatKeyButton keyView = new FloatKeyButton(mContext);
        keyView.setCaseId(model);
        keyView.setName(name);
        keyView.setProperty(id);

        keyView.setKeyLabel(name, id, keyView.getCaseId());
        return keyView;
    }

    /**
     * Property and label value are 0; no id or position is set.
     */
    public static FloatKeyButton createBasicButton(Context mContext, String name, int model) {
        FloatKeyButton keyView = new FloatKeyButton(mContext);
        keyView.setCaseId(model);
        keyView.setName(name);
        keyView.setProperty(0);

        keyView.setKeyLabel(name, 0, keyView.getCaseId());
        return keyView;
    }
}

/*
 * A FrameLayout that inflates one key view and carries the key's id, slot, name and type.
 * setKeyLabel writes the label and also fixes the view's size from the style type. getWidthValue
 * and getHeightValue return that stored size, so callers can place the key before it is measured.
 * The constructor applies an empty label with type 0, so every new key starts as the small square.
 */
package com.qx.gamingroom.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.gamingroom.R;

/**
 * One on-screen key: a key background with its label. caseId is the key's slot index, name its
 * key name and property its key type. Joystick styles (11 view joystick, 12 normal joystick) are
 * drawn twice as large.
 */
public class FloatKeyButton extends FrameLayout {

    private final ImageView backgroundView;
    private final TextView labelView;
    private int caseId;
    private String name;
    private int property;
    private int keyId;
    private int size;

    public FloatKeyButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_float_key2, this, true);
        backgroundView = findViewById(R.id.float_key_iv_bg);
        labelView = findViewById(R.id.float_key_tv);
        // Gives the view its 40 dp layout params at construction, so a key added to a parent
        // before any style call already has a size.
        setKeyLabel("", 0, 0);
    }

    public FloatKeyButton setKeyId(int keyId) {
        this.keyId = keyId;
        return this;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public int getCaseId() {
        return caseId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setProperty(int property) {
        this.property = property;
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    public String getKeyLabel() {
        return labelView.getText().toString();
    }

    /**
     * Shows label and sizes the key for the given style type. The combination key only matters
     * to the caller; the key shows its own label.
     */
    public void applyKeyStyle(String label, int type, int caseId, String comboKey) {
        setKeyLabel(label, type, caseId);
    }

    public void setKeyLabel(String label, int type, int caseId) {
        labelView.setText(label);
        float density = getResources().getDisplayMetrics().density;
        // Type 11 or 12 gives 80 dp and any other type 40 dp, truncated to whole pixels. At
        // density 2.75 a normal key is 110 px and a joystick 220 px.
        size = (int) ((type == 11 || type == 12 ? 80 : 40) * density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }

    /**
     * Intended width and height in pixels, known before layout, so callers can centre the key.
     */
    public int getWidthValue() {
        return size;
    }

    public int getHeightValue() {
        return size;
    }

    public void setScale(float scale) {
        // Scaling affects only drawing, not layout, so getWidthValue keeps returning the unscaled
        // size.
        setScaleX(scale);
        setScaleY(scale);
    }
}

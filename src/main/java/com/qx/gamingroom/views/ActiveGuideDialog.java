/*
 * Shows a dialog with a transparent window background and three buttons. Tapping any button closes
 * the dialog and reports option 1, 2 or 3 to the listener given to setListener. That listener must
 * be set before the first tap, because each button handler calls it directly.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qx.gamingroom.R;

import java.util.Objects;

public class ActiveGuideDialog extends Dialog {
    public interface ActivationListener {
        void onOptionSelected(int option);
    }
    private final Activity activity;
    private ActivationListener listener;

    @SuppressLint("InflateParams")
    public ActiveGuideDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.home_active_guide_dialog);
        // requireNonNull throws if the dialog has no window. Otherwise the window background is
        // cleared so only the inflated layout is drawn.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.dialog_btn_activator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is already closing when
                // the listener acts on the chosen option.
                dismiss();
                listener.onOptionSelected(1);
            }
        });
        findViewById(R.id.dialog_btn_window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onOptionSelected(2);
            }
        });
        findViewById(R.id.dialog_btn_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onOptionSelected(3);
            }
        });
    }

    public void setListener(ActivationListener listener) {
        this.listener = listener;
    }
}

/*
 * Shows a short text in a bottom-centred overlay window that neither takes focus nor receives
 * touches, then dismisses itself from a main-looper timer started in show. The text and the long
 * or short flag are fixed at construction and applied in onCreate.
 */
package com.qx.gamingroom.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.qx.gamingroom.R;

/**
 * Toast-like message shown in an overlay window, so it also appears over other apps. It takes
 * neither focus nor touches and closes itself after about 3.5 s (long) or 2 s (short). Needs the
 * overlay permission; MyApplication.showMessage uses it only then.
 */
public class ToastDialog extends Dialog {

    private final String content;
    private final boolean isLong;

    public ToastDialog(Context context, String content, boolean isLong) {
        super(context, R.style.MyDialog);
        this.content = content;
        this.isLong = isLong;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toast_dialog);
        TextView contentView = findViewById(R.id.toast_dialog_tv);
        contentView.setText(content);

        // From Android O on only TYPE_APPLICATION_OVERLAY may draw over other apps; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        // Neither focusable nor touchable, so taps and keys pass through to whatever is
        // underneath.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Clears dimming, so the screen behind the message stays as it was.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void show() {
        super.show();
        // The timer starts after the window is shown and closes it after 3500 ms when isLong is
        // set, otherwise after 2000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, isLong ? 3500 : 2000);
    }
}

/*
 * Shows a spinner dialog in the MyDialog style that an outside touch cannot close; cancelability
 * is left at the Dialog default, so the back key still can.
 */
package com.qx.gamingroom.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.qx.gamingroom.R;

/**
 * Spinner shown while a preset downloads. The caller dismisses it when the download ends.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}

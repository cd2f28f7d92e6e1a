/*
 * Shows a confirmation dialog with a message, an optional icon and title, a sure button and an
 * optional cancel button. The constructors and setButtonTexts only store values. onCreate, which
 * runs on the first show, builds the views from those fields, so everything has to be set before
 * the dialog is shown. Button taps are forwarded to a ConfirmListener, which also has to close the
 * dialog.
 */
package com.qx.gamingroom.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.gamingroom.R;

public class ConfirmDialog extends Dialog {

    private Context context;
    private String message;
    private String title;

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;

    private Button cancelButton;
    /**
     * Both constructors set this; when it is false, onCreate hides the cancel button.
     */
    private boolean showCancelButton = false;
    private String sureText;
    private String cancelText;
    private Button sureButton;

    public ConfirmDialog(Context context, String title, String message, boolean showCancelButton) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.showCancelButton = showCancelButton;
    }

    /**
     * Leaves title null, which makes onCreate hide both the icon and the title.
     */
    public ConfirmDialog(Context context, String message, boolean showCancelButton) {
        super(context);
        this.context = context;
        this.message = message;
        this.showCancelButton = showCancelButton;
    }

    /**
     * Takes effect only if called before onCreate runs on the first show. Null or empty texts keep
     * the layout's own button labels.
     */
    public void setButtonTexts(String sureText, String cancelText) {
        this.sureText = sureText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.common_custom_dialog, null);

        // The transparent window background leaves only the inflated layout visible.
        setContentView(rootView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        iconView = findViewById(R.id.dialog_icon);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        cancelButton = findViewById(R.id.dialog_btn_cancel);
        sureButton = findViewById(R.id.dialog_btn_sure);
        // An empty but non-null title still shows the icon and an empty title view.
        if (title != null) {
            titleView.setText(title);
        } else {
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
        messageView.setText(message);

        if (!showCancelButton) {
            cancelButton.setVisibility(View.GONE);
        }

        // A single listener class serves both buttons and picks the callback by view id. Neither
        // button dismisses the dialog, so the listener has to.
        cancelButton.setOnClickListener(new ButtonClickListener());
        sureButton.setOnClickListener(new ButtonClickListener());

        if (!TextUtils.isEmpty(sureText)) {
            sureButton.setText(sureText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Must be set before either button is tapped, since onClick calls it without a null check.
     */
    private ConfirmListener listener;

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.dialog_btn_cancel:
                    listener.onCancel();
                    break;
                case R.id.dialog_btn_sure:
                    listener.onConfirm();
                    break;
            }
        }
    }

}

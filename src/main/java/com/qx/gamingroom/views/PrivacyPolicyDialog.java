/*
 * Shows a dialog with a transparent window background, agree and disagree buttons, and two text
 * links, and reports each tap to a PolicyCallback. The callback must be set with setCallback
 * before the user taps, because the click handler calls it directly. The views exist, and their
 * listeners are attached, only once onCreate has run after the dialog is first shown.
 */
package com.qx.gamingroom.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qx.gamingroom.R;

public class PrivacyPolicyDialog extends Dialog {
    private Button yesButton, noButton;
    private TextView userAgreementView, privacyView;
    private Context context;
    private PolicyCallback callback;

    public PrivacyPolicyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.home_privacy_policy_dialog, null);
        setContentView(view);
        //设置 dialog 背景透明
        Window dialogWindow = this.getWindow();
        // The transparent window background removes the default dialog frame so that only the
        // inflated layout is visible.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        yesButton = findViewById(R.id.dialog_btn_yes);
        noButton = findViewById(R.id.dialog_btn_no);
        // Each of the four views gets its own ClickListener object, but all of them dispatch the
        // same way, by view id.
        yesButton.setOnClickListener(new ClickListener());
        noButton.setOnClickListener(new ClickListener());
        userAgreementView = findViewById(R.id.tv_yonghuxieyi);
        privacyView = findViewById(R.id.tv_yinsizhengce);
        userAgreementView.setOnClickListener(new ClickListener());
        privacyView.setOnClickListener(new ClickListener());
    }

    public void setCallback(PolicyCallback callback) {
        this.callback = callback;
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The view id selects the matching callback method, and any other id does nothing.
            switch (v.getId()) {
                case R.id.dialog_btn_yes:
                    callback.onAgree();
                    break;
                case R.id.dialog_btn_no:
                    callback.onDisagree();
                    break;
                case R.id.tv_yonghuxieyi:
                    callback.onUserAgreementClick();
                    break;
                case R.id.tv_yinsizhengce:
                    callback.onPrivacyClick();
                    break;
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 隐私政策与用户协议对话框回调
     */
    public interface PolicyCallback {
        //单击"同意"
        public void onAgree();

        //单击"不同意"
        public void onDisagree();

        //查看用户协议
        public void onUserAgreementClick();

        //查看隐私政策
        public void onPrivacyClick();
    }
}

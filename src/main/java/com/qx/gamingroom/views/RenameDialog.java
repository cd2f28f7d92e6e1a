/*
 * Shows a dialog for editing a name, with a text field prefilled with the given name, a sure
 * button and an optional cancel button. Cancel closes the dialog. Sure hands the current text to a
 * RenameListener and closes the dialog only when the listener accepts it. The views are built in
 * onCreate on the first show, so the listener can be set at any point before the sure button is
 * tapped.
 */
package com.qx.gamingroom.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qx.gamingroom.R;

public class RenameDialog extends Dialog {

    private Context context;
    private final String name;
    private EditText inputEditText;

    private boolean showCancelButton = false;
    private String sureText;
    private String cancelText;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Must be set before the sure button is tapped, since onClick calls it without a null check.
     */
    private RenameListener listener;

    public RenameDialog(Context context, String name, boolean showCancelButton) {
        super(context);
        this.context = context;
        this.name = name;
        this.showCancelButton = showCancelButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_custom_rename_dialog, null);
        // The transparent window background leaves only the inflated layout visible.
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        cancelButton = findViewById(R.id.dialog_btn_cancel);
        sureButton = findViewById(R.id.dialog_btn_sure);
        inputEditText = findViewById(R.id.dialog_item_et);
        // The field starts with the name passed to the constructor.
        inputEditText.setText(name);
        inputEditText.setFocusable(true);
        if (!showCancelButton) {
            cancelButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new ButtonClickListener());
        sureButton.setOnClickListener(new ButtonClickListener());

        if (!TextUtils.isEmpty(sureText)) {
            sureButton.setText(sureText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        // Returning true consumes every editor action except Done; for Done, false lets the
        // platform's default handling run.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputEditText.setText(v.getText());
                    return false;
                }
                return true;
            }
        });
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface RenameListener {
        boolean onRename(String name);
    }

    /**
     * Cancel dismisses without telling the listener. Sure passes the current text to onRename and
     * dismisses only when it returns true, so the listener can keep the dialog open to reject a
     * name.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.dialog_btn_cancel:
                    dismiss();
                    break;
                case R.id.dialog_btn_sure:
                    if (listener.onRename(inputEditText.getText().toString()))
                        dismiss();
                    break;
            }
        }
    }

}

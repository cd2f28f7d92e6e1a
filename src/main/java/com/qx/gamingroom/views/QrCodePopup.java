/*
 * Shows a full-screen popup with an image loaded from a URL by Glide. A download button appears
 * only when no file with the given name already exists in the public Pictures directory. Tapping
 * the button saves the loaded bitmap through ImageSaver and closes the popup. Tapping the popup's
 * root layout or touching outside it also closes it.
 */
package com.qx.gamingroom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qx.gamingroom.R;
import com.qx.gamingroom.keymap.ImageSaver;

import java.io.File;

public class QrCodePopup extends PopupWindow {
    private View mView;
    private Context mContext;

    private ImageView qrImageView;
    private Button downloadButton;

    /**
     * initView runs here so that downloadButton and qrImageView exist before showQrCode's listener
     * uses them.
     */
    public QrCodePopup(Context context) {
        super(context);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_about_contact_us_qr_code_popup, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);

        initView();
    }

    /**
     * The gray placeholder shows until the bitmap arrives. The download button's visibility and
     * click handler are set only once loading succeeds.
     */
    public void showQrCode(String weiChatQrCodeUrl, final String fileName) {
        RequestBuilder<Bitmap> request = Glide.with(mContext).asBitmap().
                load(weiChatQrCodeUrl)
                .placeholder(R.drawable.default_gray_bg);

        request.listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling;
                        // the download button stays as the layout defines it.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onImageReady((Bitmap) resource, model, target, dataSource, isFirstResource);
                    }

                    public boolean onImageReady(final Bitmap bitmap, Object model, Target<Bitmap> target,
                                                DataSource dataSource, boolean isFirstResource) {
                        // The check looks for fileName plus ".jpg" in the public Pictures folder;
                        // for example, fileName qr looks for Pictures/qr.jpg. If that file exists,
                        // the button is hidden.
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName + ".jpg");
                        downloadButton.setVisibility(file.exists() ? View.GONE : View.VISIBLE);
                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageSaver.saveImage(mContext, bitmap, fileName);
                                dismiss();
                            }
                        });
                        // Returning false lets Glide still put the bitmap into qrImageView.
                        return false;
                    }
                })
                .into(qrImageView);
    }

    private void initView() {
        qrImageView = mView.findViewById(R.id.contact_us_qr_code_iv);
        downloadButton = mView.findViewById(R.id.about_contact_us_download_qr_code);
        // Tapping the root layout closes the popup, in addition to touches outside it.
        mView.findViewById(R.id.qr_code_popup_windows_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

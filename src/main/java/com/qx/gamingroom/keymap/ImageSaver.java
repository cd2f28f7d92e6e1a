/*
 * Checks image file names by extension and saves a bitmap as a JPEG in the Pictures folder of
 * external storage, then has the media system index it. Both Android version branches write to the
 * same path and differ only in how the gallery is told. A failed write shows a failure toast and
 * returns before that step.
 */
package com.qx.gamingroom.keymap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.qx.gamingroom.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {
	/**
	 * 判断是否是图片
	 */
	public static boolean isImageFile(String fileName) {
		// The check is case-sensitive and accepts only these two endings, so "a.PNG" and "a.jpeg"
		// give false.
		if (fileName != null && (fileName.endsWith(".jpg") || fileName.endsWith(".png"))) {
			return true;
		}
		return false;
	}

	/**
	 * 保存图片到本地
	 */
	@SuppressLint("ObsoleteSdkInt")
	public static void saveImage(final Context context,Bitmap bitmap, String name) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final File appDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
			if (!appDir.exists()) {
				// mkdir creates only this last directory level; an existing name.jpg is
				// overwritten by the stream opened below.
				appDir.mkdir();
			}
			String fileName = name + ".jpg";
			final File file = new File(appDir, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.common_save_fail, Toast.LENGTH_LONG).show();
				return;
			}
			// scanFile returns at once; the listener rebroadcasts a scan with the URI it receives
			// when indexing ends, so the success toast may show first.
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null,new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							scanIntent.setData(uri);
							context.sendBroadcast(scanIntent);
						}
					});
		}else{
			 // 最后通知图库更新
			 String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+ Environment.DIRECTORY_PICTURES;
			 File appDir = new File(storePath);
			 if (!appDir.exists()){
				 appDir.mkdir();
			 }
			 String fileName = name + ".jpg";
			 File file = new File(appDir, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// 通过io流的方式来压缩保存图片
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.common_save_fail, Toast.LENGTH_LONG).show();
				return;
			}
			String path = file.getParent();
			File dir = new File(path);
			// Older versions get a media-mounted broadcast for the whole directory instead of a
			// per-file scan.
			Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir.getAbsoluteFile()));
			context.sendBroadcast(scannerIntent);
		 }
		
		// Reached only when the write succeeded. A failed write shows the failure toast instead.
		Toast.makeText(context, R.string.common_save_success, Toast.LENGTH_LONG).show();
	}
}

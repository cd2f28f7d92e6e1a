/*
 * Pairs an app's display name with its package name and loads the app's icon from the package
 * manager on the first request, caching it.
 */
package com.qx.gamingroom.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppInfo {

    public String name;
    public String packageName;
    private Drawable icon;

    public AppInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public Drawable loadIcon(Context context) {
        // A package that cannot be found leaves the icon null, so the lookup is retried on the
        // next call.
        if (icon == null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }
        }
        return icon;
    }

}

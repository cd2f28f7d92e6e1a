/*
 * Lists, labels, shows icons for and launches installed apps through the Android PackageManager,
 * behind a lazily created shared instance. loadInstalledApps scans the installed packages once and
 * keeps the result in the static installedApps list, so later calls get that same list back until
 * a failed scan resets it. getAppLabel and getAppIcon treat an empty name or the string "0" as no
 * app and fall back to an empty label or the launcher icon. launchApp starts an app only when the
 * package has a launch intent.
 */
package com.qx.gamingroom.keymap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qx.gamingroom.R;
import com.qx.gamingroom.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppManager {
    private volatile static AppManager instance;
    /**
     * Static, so the cached scan belongs to the process rather than to the instance; in this class
     * it is set back to null only when a scan throws.
     */
    public static ArrayList<AppInfo> installedApps;

    public static synchronized AppManager getInstance() {
        if (instance == null)
            synchronized (AppManager.class) {
                if (instance == null)
                    instance = new AppManager();
            }
        return instance;
    }

    /**
     * The list is built only on the first call. Later calls return the same cached list and ignore
     * the filter and checkedApps passed in. If an exception occurs, the entries gathered so far
     * are returned but not cached, so the next call builds the list again.
     */
    public ArrayList<AppInfo> loadInstalledApps(Context context,
                                                String filter, HashSet<String> checkedApps) {
        try {
            if (installedApps == null) {
                installedApps = new ArrayList<>();
                PackageManager pm = context.getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                DebugLog.logDebug("filter:" + filter + ":" + packages);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    String packageName = appInfo.packageName;
                    String label = (String) context.getPackageManager()
                            .getApplicationLabel(appInfo);
                    // Apps with FLAG_SYSTEM set are never listed, whatever the filter is.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        continue;
                    // Packages belonging to the filtered vendor are skipped
                    if (TextUtils.isEmpty(filter)
                            || !packageName.startsWith("com." + filter.toLowerCase()
                            + ".")
                            && !packageName.startsWith("net." + filter.toLowerCase()
                            + ".")) {
                        // Reaching here means the filter is empty or the name starts with neither
                        // com.<filter>. nor net.<filter>. in lower case, since && binds tighter
                        // than ||; with filter "Foo", com.foo.game never gets here. The two listed
                        // prefixes and this app's own package are then dropped.
                        if (packageName.startsWith("com.android.")
                                || packageName.startsWith("com.qualcomm.")
                                || packageName.equals("com.qx.gamingroom")) {
                            continue;
                        }
                        // A null or empty checkedApps lets every remaining package through; a
                        // non-empty one acts as an allow-list, so {"a.b"} keeps only a.b.
                        if (null != checkedApps && checkedApps.size() > 0 && !checkedApps.contains(packageName)) {
                            continue;
                        }
                        AppInfo info = new AppInfo(label, packageName);
                        installedApps.add(info);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("===============获取应用包信息失败");
            // The partial list is returned this once but not kept, so the next call scans again.
            ArrayList<AppInfo> partial = installedApps;
            installedApps = null;
            return partial;
        }
        return installedApps;
    }

    public String getAppLabel(Context context,String packageName){
        String appLabel = "";
        // An empty name or "0" returns the empty label without asking PackageManager; an unknown
        // package also leaves it empty after the stack trace is printed.
        if(!TextUtils.isEmpty(packageName) && !packageName.equals("0")){
            try {
                appLabel = (String) context.getPackageManager().getApplicationLabel(context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appLabel;
    }

    public Drawable getAppIcon(Context context,String packageName){
        if(!TextUtils.isEmpty(packageName) && !packageName.equals("0")){
            try {
                return context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Every case that finds no icon, including "0" and unknown packages, ends here with this
        // app's launcher icon.
        return context.getDrawable(R.mipmap.ic_launcher);
    }

    public void launchApp(Context context,String packageName){
      // A package with no launchable activity gives no intent, and the call then does nothing and
      // reports no error.
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      if(null != intent){
          context.startActivity(intent);
      }
    }

}

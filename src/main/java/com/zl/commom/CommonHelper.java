/*
 * Reports whether a package is installed by asking the package manager for its info;
 * NameNotFoundException means it is absent.
 */
package com.zl.commom;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonHelper {

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

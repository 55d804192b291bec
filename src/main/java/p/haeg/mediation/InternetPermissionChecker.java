/*
 * Singleton that checks whether the app has been granted the INTERNET permission, and returns
 * HAVE_ALL_PERMISSIONS or MISSING_INTERNET_PERMISSION.
 */
package p.haeg.mediation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public enum InternetPermissionChecker {
    INSTANCE;

    InternetPermissionChecker() {
    }

    @NonNull
    public PermissionStatus checkPermissionStatus(@NonNull Context context) {
        // Any result other than HAVE_ALL_PERMISSIONS becomes MISSING_INTERNET_PERMISSION.
        PermissionStatus permissionResult = checkPermission(context);
        if (permissionResult == PermissionStatus.HAVE_ALL_PERMISSIONS) {
            return permissionResult;
        } else {
            return PermissionStatus.MISSING_INTERNET_PERMISSION;
        }
    }

    @NonNull
    public PermissionStatus checkPermission(@NonNull Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            return PermissionStatus.HAVE_ALL_PERMISSIONS;
        } else {
            return PermissionStatus.MISSING_INTERNET_PERMISSION;
        }
    }
}

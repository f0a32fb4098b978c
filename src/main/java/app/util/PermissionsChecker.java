/*
 * Checks runtime permissions against the application context and reports whether any requested
 * permission is missing. Below API level M every permission counts as granted, because runtime
 * permission checks only exist from M on.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.bus2.Logger;
import app.util.StringUtils;

public class PermissionsChecker {
    public static final String TAG = "PermissionsChecker";
    /**
     * 手机权限
     */
    public static final String READ_PHONE_STATE_PERMISSION =
            "android.permission.READ_PHONE_STATE";
    public final Context context;

    public PermissionsChecker(Context context) {
        // Keeps the application context rather than the caller's context, so the checker holds no
        // reference to a shorter-lived component.
        this.context = context.getApplicationContext();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {

        // Stops at the first missing permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private boolean lacksPermission(String permission) {
        Logger.logInfoObjects(TAG, StringUtils.builder("Build.VERSION.SDK_INT is ")
                .append(Build.VERSION.SDK_INT).toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) !=
                    PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }
}

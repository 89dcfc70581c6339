package com.syrovia.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.syrovia.view.DzResource;

public abstract class DzPermission {

    /**
     * Below API 23 permissions are granted at install, so this only checks and shows a tip. From
     * API 23 it either shows the rationale tip or starts an asynchronous request. In both denied
     * cases it returns false immediately, so the caller must retry after the user responds. The
     * request code is the low 16 bits of the permission's hashCode, which onRequestPermissionsResult must match.
     */
    public static boolean checkPermission(Activity activity, String permission, String permissionTips) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                DzToast.show(DzResource.getString(R.string.DzCommon_shouldShowRequestPermissionRationale, permissionTips), Toast.LENGTH_LONG);
                return false;
            }
            return true;
        } else {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    DzToast.show(DzResource.getString(R.string.DzCommon_shouldShowRequestPermissionRationale, permissionTips), Toast.LENGTH_LONG);
                } else {
                    activity.requestPermissions(new String[] { permission }, permission.hashCode() & 0xFFFF);
                    DzToast.show(DzResource.getString(R.string.DzCommon_requestPermissions, permissionTips), Toast.LENGTH_LONG);
                }
                return false;
            }
            return true;
        }
    }

    public static boolean checkPermission(Activity activity, String permission, int sPermissionTipsResID) {
        String sPermissionTips = DzResource.getString(sPermissionTipsResID);
        return checkPermission(activity, permission, sPermissionTips);
    }
}

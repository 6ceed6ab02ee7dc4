// Stand-in for the class the PermissionsDispatcher annotation processor would generate from
// MainActivity's @RuntimePermissions (its 4.x processor writes AndroidX code, which does not mix
// with support library 28): the same flow, on support-v4's ActivityCompat.
package com.dorratec.unicorn.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

/**
 * Runs MainActivity's {@code @NeedsPermission} method getMulti once the storage permissions are
 * granted, showing its {@code @OnShowRationale} first where Android asks for one.
 */
final class MainActivityPermissionsDispatcher {

    private static final int REQUEST_GETMULTI = 0;
    private static final String[] PERMISSION_GETMULTI = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivityPermissionsDispatcher() {
    }

    /**
     * Calls getMulti when the permissions are held; else shows the rationale when Android says
     * to, or asks for them.
     */
    static void getMultiWithPermissionCheck(MainActivity target) {
        if (hasPermissions(target, PERMISSION_GETMULTI)) {
            target.getMulti();
        } else if (shouldShowRationale(target, PERMISSION_GETMULTI)) {
            target.showRationale(new GetMultiPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETMULTI, REQUEST_GETMULTI);
        }
    }

    /**
     * Calls getMulti when the answer to the request grants every permission.
     */
    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GETMULTI && grantResults.length > 0 && allGranted(grantResults)) {
            target.getMulti();
        }
    }

    private static boolean hasPermissions(MainActivity target, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(target, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean shouldShowRationale(MainActivity target, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(target, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The request the rationale dialog goes on with or drops.
     */
    private static final class GetMultiPermissionRequest implements PermissionRequest {

        private final WeakReference<MainActivity> weakTarget;

        GetMultiPermissionRequest(MainActivity target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_GETMULTI, REQUEST_GETMULTI);
            }
        }

        /** Nothing is run when the request is dropped: MainActivity has no denied handler. */
        @Override
        public void cancel() {
        }
    }
}

/*
 * Adds a permission request that takes a listener, keeps that one listener in a field, and
 * forwards the system's permission result to it after the base handling. A later request replaces
 * the listener of an earlier one.
 */
package com.sellavo.seqvence.editors.activities;

import android.support.v4.app.ActivityCompat;

public class PermissionActivity extends ToolbarActivity
{

    public interface PermissionResultListener
    {
        public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Receives every result that arrives in onRequestPermissionsResult, whatever its request code.
     * It is not cleared after a callback.
     */
    PermissionResultListener permissionListener;


    public void requestPermissions(String[] permissions, int requestCode,
                                   PermissionResultListener listener)
    {
        ActivityCompat.requestPermissions(this, permissions, requestCode);

        permissionListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(permissionListener != null)
            permissionListener.onPermissionsResult(requestCode, permissions, grantResults);
    }
}

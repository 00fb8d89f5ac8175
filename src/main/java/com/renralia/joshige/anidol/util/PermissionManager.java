/*
 * Requests the phone-state and external-storage write permissions together. When the result for
 * that request reports either one denied, it shows a dialog whose button opens this app's page in
 * system settings. showDialogToRequestPermission makes the request. showDialogToLaunchSettings
 * then checks a request code and grant results against it, matching through
 * PERMISSION_REQUEST_CODE.
 */
package com.renralia.joshige.anidol.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionManager {

    /**
     * The request and the result check both read this one static, so changing it changes both.
     */
    public static int PERMISSION_REQUEST_CODE = 1;

    /**
     * 権限が不十分の場合はパーミッション許可ダイアログを表示する
     * @param context
     */
    public static void showDialogToRequestPermission(final Activity context) {
        // Requests both permissions whenever either one is missing. Nothing happens when both are
        // already granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 権限が拒否された場合はパーミッション設定画面へ誘導するダイアログを表示する
     * @param context
     * @param requestCode
     * @param grantResults
     */
    public static void showDialogToLaunchSettings(final Activity context, int requestCode, int[] grantResults) {
        // Needs at least two results, which are read by index in the order the request listed
        // them: index 0 is phone state and index 1 is storage. Another request code, or fewer
        // results, shows nothing.
        if (PERMISSION_REQUEST_CODE == requestCode && 2 <= grantResults.length) {
            final String message = "本アプリをプレイするには、権限許可が必要です。";
            final String buttonLabel = "設定アプリを起動";
            // A single denial is enough to show the dialog.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchSettings(context);
                    }})
                    .create()
                    .show();
            }
        }
    }

    /**
     * 権限設定画面を起動する
     * @param context
     */
    public static void launchSettings(Activity context) {
        // Targets this app's details page, identified by a package URI built from the context's
        // package name.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}

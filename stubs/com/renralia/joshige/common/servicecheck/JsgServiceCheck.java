package com.renralia.joshige.common.servicecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's service-status library. It asks the control server
 * (GET &lt;joshige_url&gt;/service/status?app_id=..&amp;sns_id=.., with the app's User-Agent) whether
 * the service is open. Open ("status" "0"): the caller's onCompleteCheck() runs on the main
 * thread, and for 60 s later checks complete at once unless onceForceCheck() was called.
 * In maintenance: a dialog with the server's message leads to the maintenance page
 * (&lt;joshige_url&gt; + the "maintenance_url" string) and the check does not complete.
 * A failing status call completes, so the game is not blocked by it.
 */
public class JsgServiceCheck {

    private static final String TAG = "JsgServiceCheck";
    private static final String STATUS_PATH = "/service/status";
    private static final String STATUS_OPEN = "0";
    /** A pass is trusted for this long. */
    private static final long PASS_VALID_MILLIS = 60 * 1000L;
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Told when a check has ended with the service open (or the status could not be read).
     */
    public interface CompleteCheckInterface {
        void onCompleteCheck();
    }

    private String appId = "";
    private Drawable icon = null;
    private boolean debug = false;

    /** elapsedRealtime of the last pass, -1 when there is none to trust. */
    private volatile long lastPassTime = -1;
    private volatile boolean forceCheck = false;
    private AlertDialog dialog = null;

    public JsgServiceCheck() {
    }

    /**
     * @param appId app id sent with each check
     * @param icon  icon of the maintenance dialog
     * @param debug logs each request and answer when true
     */
    public void initJsgServiceCheck(String appId, Drawable icon, boolean debug) {
        this.appId = appId;
        this.icon = icon;
        this.debug = debug;
    }

    /**
     * The next check asks the server even if a recent check passed.
     */
    public void onceForceCheck() {
        forceCheck = true;
    }

    /**
     * Checks the service state for the activity and tells the listener on the main thread when
     * the service is open.
     */
    public void serviceCheck(final Activity activity, final String userAgent, String snsId,
            final CompleteCheckInterface listener) {
        if (!forceCheck && lastPassTime >= 0
                && SystemClock.elapsedRealtime() - lastPassTime < PASS_VALID_MILLIS) {
            debugLog("passed recently, no request");
            postComplete(listener);
            return;
        }
        forceCheck = false;

        final String joshigeUrl = getString(activity, "joshige_url");
        final String requestUrl = Uri.parse(joshigeUrl + STATUS_PATH).buildUpon()
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("sns_id", snsId)
                .build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    debugLog("request " + requestUrl);
                    JSONObject answer = new JSONObject(get(requestUrl, userAgent));
                    debugLog("answer " + answer);
                    if (STATUS_OPEN.equals(answer.optString("status"))) {
                        lastPassTime = SystemClock.elapsedRealtime();
                        postComplete(listener);
                    } else {
                        lastPassTime = -1;
                        final String message = answer.optString("message");
                        Log.i(TAG, "service in maintenance: " + message);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showMaintenanceDialog(activity, joshigeUrl, message);
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "service status not read, the check completes: " + requestUrl, e);
                    postComplete(listener);
                }
            }
        }, TAG).start();
    }

    /**
     * Closes the maintenance dialog if one is shown.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private void showMaintenanceDialog(final Activity activity, String joshigeUrl, String message) {
        if (activity.isFinishing()) {
            return;
        }
        dismissDialog();
        final String maintenancePage = joshigeUrl + getString(activity, "maintenance_url");
        dialog = new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(maintenancePage)));
                    }
                })
                .create();
        dialog.show();
    }

    private void postComplete(final CompleteCheckInterface listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleteCheck();
            }
        });
    }

    private static String get(String requestUrl, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String getString(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return activity.getString(id);
    }

    private void debugLog(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}

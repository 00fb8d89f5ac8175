package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Play Store's purchase screen, started through the BUY_INTENT of
 * PlayStoreBilling. No payment can be made here: the buy ends as cancelled by the user
 * (RESPONSE_CODE 1, RESULT_CANCELED).
 */
public class StoreBuyActivity extends Activity {

    private static final String TAG = "PlayStoreBilling";
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "buy screen for " + getIntent().getStringExtra(PlayStoreBilling.EXTRA_SKU) + ": ends without payment");
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}

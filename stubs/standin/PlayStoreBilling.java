package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service (a host program on a device). It knows
 * the app's catalogue (integer product_quantity, string product_id_N and integer product_price_N
 * resources, prices in JPY) and answers unpaid: nothing is owned, a buy goes to
 * StoreBuyActivity, which ends it without payment, and a consume fails as the item is not owned.
 * Only test code may subclass it to answer otherwise.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {

    protected static final String TAG = "PlayStoreBilling";
    protected static final String ITEM_TYPE_INAPP = "inapp";
    protected static final String CURRENCY = "JPY";

    protected static final int BILLING_RESPONSE_RESULT_OK = 0;
    protected static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    protected static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    protected static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** The extra of StoreBuyActivity's intent that names the item bought. */
    public static final String EXTRA_SKU = "sku";

    protected final Context context;

    public PlayStoreBilling(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        int response = (apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type))
                ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        Log.i(TAG, "isBillingSupported(" + apiVersion + ", " + packageName + ", " + type + ") -> " + response);
        return response;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> requested = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<String>();
        if (ITEM_TYPE_INAPP.equals(type) && requested != null) {
            for (String sku : requested) {
                int price = catalogPrice(sku);
                if (price >= 0) {
                    details.add(skuDetails(sku, price));
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        Log.i(TAG, "getSkuDetails(" + type + ", " + requested + ") -> " + details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (catalogPrice(sku) < 0) {
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            Log.i(TAG, "getBuyIntent(" + sku + ", " + type + ") -> item unavailable");
            return answer;
        }
        Intent intent = new Intent(context, StoreBuyActivity.class);
        intent.putExtra(EXTRA_SKU, sku);
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        Log.i(TAG, "getBuyIntent(" + sku + ", " + type + ", payload " + developerPayload + ") -> buy screen");
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        Log.i(TAG, "getPurchases(" + type + ", " + continuationToken + ") -> nothing owned");
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase(" + purchaseToken + ") -> item not owned");
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    /**
     * The catalogue price (yen) of an item, or -1 when the app's catalogue has no such item.
     */
    protected int catalogPrice(String sku) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int quantity = resources.getInteger(resources.getIdentifier("product_quantity", "integer", packageName));
        for (int index = 1; index <= quantity; index++) {
            String id = resources.getString(resources.getIdentifier("product_id_" + index, "string", packageName));
            if (id.equals(sku)) {
                return resources.getInteger(resources.getIdentifier("product_price_" + index, "integer", packageName));
            }
        }
        return -1;
    }

    /**
     * One DETAILS_LIST row for an item of the catalogue.
     */
    protected String skuDetails(String sku, int price) {
        try {
            JSONObject row = new JSONObject();
            row.put("productId", sku);
            row.put("type", ITEM_TYPE_INAPP);
            row.put("price", "¥" + price);
            row.put("price_amount_micros", String.valueOf(price * 1000000L));
            row.put("price_currency_code", CURRENCY);
            row.put("title", sku);
            return row.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * In-app purchase screen driven by the action code stored in JsgChargeHelper. On resume, if setup
 * has not already finished and no purchase result has arrived, it shows a spinner, arms a
 * 10-second timeout and starts IabHelper setup. When setup finishes, action 1 runs the buy flow,
 * action 4 consumes a stored purchase, and any other code just finishes. Each path writes its
 * outcome into the helper (action, purchase data, signature, response code), saves it, sets the
 * activity result and finishes; the store screen reports back through onActivityResult with
 * request code 1. Status also reaches WebviewActivity through its static fields.
 */
package com.renralia.joshige.anidol;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.renralia.joshige.anidol.util.IabHelper;
import com.renralia.joshige.anidol.util.IabPurchase;
import com.renralia.joshige.anidol.util.IabResult;
import com.renralia.joshige.anidol.util.JsgChargeHelper;
import com.renralia.joshige.anidol.util.JsgLogHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ChargeActivity extends BaseActivity {

    private IabHelper					mBillingHelper;						//Iab処理用クラスIabHelperの宣言
    private JsgChargeHelper				mJoshigeChargeIf;					//Charge処理クラスJoshigeChargeHelperの宣言
    private JsgLogHelper                mJoshigeLogIf;                      //Log処理クラスJoshigeLogHelperの宣言

    /**
     * Set once IabHelper setup finishes. Together with mResponseFlag, set when onActivityResult
     * receives the purchase result, it stops onResume from starting setup a second time.
     */
    private boolean                     mSetUpFlag;
    private boolean                     mResponseFlag;
    /**
     * Response code constants. onActivityResult falls back to RESPONSE_RESULT_OK when the returned
     * intent has no RESPONSE_CODE extra, and startBuyFlow compares the stored code against it.
     */
    public static final int				RESPONSE_RESULT_BLANK					= -1;
    public static final int				RESPONSE_RESULT_OK						= 0;
    public static final int				RESPONSE_RESULT_USER_CANCELED			= 1;
    public static final int				RESPONSE_RESULT_SERVICE_UNAVAILABLE		= 2;
    public static final int				RESPONSE_RESULT_BILLING_UNAVAILABLE		= 3;
    public static final int				RESPONSE_RESULT_ITEM_UNAVAILABLE		= 4;
    public static final int				RESPONSE_RESULT_DEVELOPER_ERROR			= 5;
    public static final int				RESPONSE_RESULT_ERROR					= 6;
    public static final int				RESPONSE_RESULT_ITEM_ALREADY_OWNED		= 7;
    public static final int				RESPONSE_RESULT_ITEM_NOT_OWNED			= 8;
    /**
     * Static: loaded from the helper in onCreate and overwritten in onActivityResult, so it holds
     * the latest code across instances.
     */
    public static int                   responseCode                            = RESPONSE_RESULT_OK;

    private ProgressDialog dialog;
    /**
     * setupBilling schedules this task on the timer. Setup completion cancels the timer, which
     * discards the task if it has not run yet.
     */
    ChargeTimerTask chargeTimer = new ChargeTimerTask();
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        mSetUpFlag = false;
        mResponseFlag = false;

        //各種クラスのインスタンス初期化
        mJoshigeChargeIf = new JsgChargeHelper(this,
        		App.getEnvironmentHelper().getAppId(),
        		getString(R.string.advertisement_flag),
        		getString(R.string.advertisement_type)
        );

        mJoshigeLogIf = new JsgLogHelper(
        		this,
                App.getEnvironmentHelper().getJoshigeUrl(),
        		App.getEnvironmentHelper().getAppId(),
        		getString(R.string.advertisement_flag),
        		getString(R.string.advertisement_type)
        );
        responseCode = mJoshigeChargeIf.getResponseCode();
    }

    @Override
    protected void onResume(){
        super.onResume();

		//IabHelperのセットアップ
        if( !mSetUpFlag && !mResponseFlag){
        	// Returning from the store purchase screen resumes this activity again; the flags keep
        	// setup from restarting then.
        	setupBilling();
        }
        WebviewActivity.startNotify = false;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

		//IabHelperの後始末
        tearDownBilling();
    }

    /**
     * IabHelperのセットアップ
     */
    private void setupBilling(){
        //IabHelperのセットアップ処理
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("処理中・・・");
        // The spinner stays up until setup finishes; if it does not finish within 10000 ms, the
        // timeout task scheduled next runs.
        dialog.show();
		
		// セットアップが終わらない場合のタイムアウト
		timer.schedule(chargeTimer, 10000 );

        mBillingHelper = new IabHelper(this);
        mBillingHelper.setHelperStepProgress("new IabHelper");
        
		if(getString(R.string.debug_flag).equals("1")){
			mBillingHelper.enableDebugLogging(true);
		}
		else {
			mBillingHelper.enableDebugLogging(false);
		}

        //セットアップ
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
            @Override
            public void onIabSetupFinished(IabResult result) {
                mBillingHelper.setHelperStepProgress("onIabSetupFinished");

                // The timer is cancelled before the flow is chosen, so the timeout cannot cancel
                // the activity while that flow runs.
                timer.cancel();
                mSetUpFlag = true;

                // セットアップ完了
                dialog.cancel();
                // Action 1 starts a purchase and action 4 consumes one. Any other code finishes
                // without calling setResult, so the caller sees the default RESULT_CANCELED.
                switch(mJoshigeChargeIf.getAction()){
                case 1://ChargeViewでの購入処理
	                startBuyFlow();
                	break;
                case 4:
                	startConsumeFlow(); /* 消費処理開始  */
                	break;
                default:
                	finish();
               		break;
                }
            }

        });

    }

    /**
     * IabHelperの後始末
     */
    private void tearDownBilling(){
        // Skips dispose when setup never created the helper. Setting the field to null makes the
        // purchase listener return early on late callbacks.
        if( mBillingHelper != null ) {
        	mBillingHelper.dispose();
        }
        mBillingHelper = null;
    }

    /**
     * アイテム購入を完了させる
     */
    protected void startBuyFlow(){

    	IabPurchase purchase = null;

    	// A non-null result from checkPurchasedItem is treated as an owned purchase: its data and
    	// signature are saved with action 2, and the result is set to RESULT_OK.
    	purchase = mBillingHelper.checkPurchasedItem(mJoshigeChargeIf.getProductId());
    	if(purchase != null) {
    		// Response code 0 is saved only when the purchase data string is non-empty.
    		if(!purchase.getPurchaseData().equalsIgnoreCase("")) {
	    		mJoshigeChargeIf.setResponseCode(0);
	    		mJoshigeChargeIf.saveResponseData();
    		}
			mJoshigeChargeIf.setAction(2);
			mJoshigeChargeIf.setItemType("inapp");
			mJoshigeChargeIf.setPurchaseDate(purchase.getPurchaseData());
			mJoshigeChargeIf.setSignatureData(purchase.getSignatureData());
			mJoshigeChargeIf.saveData();
			mJoshigeChargeIf.saveSiteResultData();
			//finish
			setResult(RESULT_OK, null);
			finish();
    	}else {
    		//バックグランド処理中に前回のChargeタスクが終了した場合
    		if(WebviewActivity.incompleteSettlementing){
    			// The cancellation toast shows only when retryMessage is set and the stored
    			// response code is OK (0). The steps below then abandon the pending request: they
    			// clear the request URL, reset the action to 0 and return RESULT_CANCELED.
    			if(WebviewActivity.retryMessage && mJoshigeChargeIf.getResponseCode() == RESPONSE_RESULT_OK){
    				Toast toast = Toast.makeText(getApplicationContext(), "処理がキャンセルされました。", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
    			}
    			//updateしたが購入しなかった場合
    			WebviewActivity.incompleteSettlementing = false;
    			mJoshigeChargeIf.saveRequestUrl("");
    			mJoshigeChargeIf.setAction(0);
				mJoshigeChargeIf.saveData();
				mJoshigeChargeIf.saveSiteResultData();
				setResult(RESULT_CANCELED, null);
				finish();
				return;
    		}
    		// A new purchase is logged with ChargeStartHistory before the store flow starts.
    		mJoshigeLogIf.ChargeStartHistory();
    	}
    	// Set here, so a later pass through the incompleteSettlementing branch can show the
    	// cancellation toast.
    	WebviewActivity.retryMessage = true;
        // Request code 1 must match the check in onActivityResult. The charge info id is sent as
        // the developer payload.
        mBillingHelper.startBuyFlow(
                this,
                mJoshigeChargeIf.getProductId(),  //アイテムID
                "inapp",                          //アイテムタイプ（inappのみ　サブスクはない）
                1,                                //リクエストコード
                mPurchaseFinishedListener,
                mJoshigeChargeIf.getChargeInfoId());  //developerPayload
    }

    /**
     * 購入完了後のコールバックメソッド
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
         @Override
         public void onIabPurchaseFinished(IabPurchase itemInfo, IabResult result) {

        	 // Returns early once tearDownBilling has cleared the helper; the store screen's
        	 // result is handled in onActivityResult.
        	 if( mBillingHelper == null ) return;

        	 if(!result.isFailure()){
            }
        }
    };

    /**
     * アイテム購入画面のレスポンス
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( 1 == requestCode ){

			// When no RESPONSE_CODE extra is present, RESPONSE_RESULT_OK is used. The code goes to
			// the helper, the static field and WebviewActivity.chargeErrorReponseCode, and
			// mResponseFlag stops a later onResume from setting up billing again.
			responseCode = data.getIntExtra("RESPONSE_CODE",RESPONSE_RESULT_OK);
    		mJoshigeChargeIf.setResponseCode(responseCode);
    		mJoshigeChargeIf.saveResponseData();
    		WebviewActivity.chargeErrorReponseCode = responseCode;
            mResponseFlag = true;

            //情報処理
            mJoshigeChargeIf.setAction(2);
            //一時保存処理
            mJoshigeChargeIf.setItemType(data.getStringExtra("inapp"));
            // Purchase data and signature come from the INAPP_PURCHASE_DATA and
            // INAPP_DATA_SIGNATURE extras and are saved with action 2, the same action
            // startBuyFlow uses for an owned purchase. RESULT_OK is returned whatever the response
            // code.
            mJoshigeChargeIf.setPurchaseDate(data.getStringExtra("INAPP_PURCHASE_DATA"));
            mJoshigeChargeIf.setSignatureData(data.getStringExtra("INAPP_DATA_SIGNATURE"));
            mJoshigeChargeIf.saveData();
            mJoshigeChargeIf.saveSiteResultData();

            //finish
    		setResult(RESULT_OK,null);
    		finish();
    	}
    }

    /**
     * 消費処理を開始する
     */
    protected void startConsumeFlow(){
    	// Rebuilds the purchase from the data and signature stored earlier through setPurchaseDate
    	// and setSignatureData, then asks IabHelper to consume it. A JSONException while parsing
    	// sets RESULT_CANCELED and finishes.
    	IabPurchase purchaseItemInfo = null;
		try {
			purchaseItemInfo
				= new IabPurchase(
					"inapp",
					mJoshigeChargeIf.getPurchaseDate(),
					mJoshigeChargeIf.getSignatureData());

			purchaseItemInfo.getItemId();

		} catch (JSONException e) {
    		setResult(RESULT_CANCELED, null);
			finish();
		}

		mBillingHelper.consumeAsync(
					purchaseItemInfo,
					mConsumeFinishedListener);
	}

    // 消費完了後のコールバック
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    public void onConsumeFinished(IabPurchase purchase, IabResult result) {

        // On failure only RESULT_CANCELED is set and the stored data stays as it is. On success,
        // action 5 is saved before RESULT_OK is set. Both paths finish the activity.
        if( result.isFailure() ){
    		setResult(RESULT_CANCELED, null);
        }else{
        	//Joshigeサーバーへの一時情報保存
            mJoshigeChargeIf.setAction(5);
            mJoshigeChargeIf.saveData();
            mJoshigeChargeIf.saveSiteResultData();

        	//finish
        	setResult(RESULT_OK,null);
        }
        finish();
      }
    };

    /**
     * Runs on the Timer's thread when setup has not finished within 10 s. It logs the timeout,
     * sets an error message containing the charge info id for WebviewActivity, clears the pending
     * request (empty URL, action 0) and finishes with RESULT_CANCELED.
     */
    class ChargeTimerTask extends TimerTask{
    	public void run(){
    		mJoshigeLogIf.StartHelperTimer();
    		WebviewActivity.chargeErrorMessage = "エラーが発生しました。(-"+mJoshigeChargeIf.getChargeInfoId()+")";
    		WebviewActivity.incompleteSettlementing = false;
			mJoshigeChargeIf.saveRequestUrl("");
    		mJoshigeChargeIf.setAction(0);
			mJoshigeChargeIf.saveData();
			mJoshigeChargeIf.saveSiteResultData();
			setResult(RESULT_CANCELED, null);
			finish();
    	}
    }
}

/*
 * Handles step 3 of the charge flow. It asks ItemInfoService for store product data, reports the
 * purchase with price and currency to the server, and optionally registers the purchase with
 * AdvHelper. It then sets the action to 4, saves, and restarts the charge flow. Each shown path
 * (item data loaded, load failed, or load threw) ends in reportPurchase. The flow continues from
 * the report task's onPostExecute whatever the server answered.
 */
package com.renralia.joshige.anidol.service;

import android.net.Uri;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.adv.AdvHelper;
import com.renralia.joshige.anidol.delegate.ItemInfoDelegate;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.ChargeHelper;
import com.renralia.joshige.anidol.util.ItemInfo;
import com.renralia.joshige.anidol.util.ItemInfoService;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.JsgChargeHelper;
import com.renralia.joshige.anidol.util.Preference;

/**
 * 課金情報更新処理(課金フローのアクション3)
 * ストアから商品情報(価格、通貨)を取得して購入を制御部と広告に報告し、アクション4(消費)で課金フローを続ける。
 */
public class ChargeService {

	// 購入報告のパス
	private static final String CHARGE_PURCHASE_PATH = "/charge/purchase";

	// 課金フローの次のアクション(チャージ画面で消費)
	private static final int NEXT_ACTION = 4;

	/**
	 * Supplies the product id and charge info id for the report, and holds the action that
	 * continueChargeFlow advances.
	 */
	private JsgChargeHelper mJoshigeChargeIf;
	private ChargeHelper chargeIf;

	/**
	 * コンストラクタ
	 *
	 * @param mJoshigeChargeIf 課金情報
	 * @param chargeIf 課金フロー
	 */
	public ChargeService(JsgChargeHelper mJoshigeChargeIf, ChargeHelper chargeIf) {
		this.mJoshigeChargeIf = mJoshigeChargeIf;
		this.chargeIf = chargeIf;
	}

	/**
	 * 課金情報更新の実行
	 */
	public void execute() {
		try {
			// 全商品の情報をストアから取得(ストアのサービスに接続し、メインスレッドでonLoadedが呼ばれる)
			new ItemInfoService().load(new ItemInfoDelegate() {
				@Override
				public void onLoaded(ItemInfo itemInfo) {
					reportPurchase(itemInfo);
				}

				@Override
				public void onError() {
					reportPurchase(null);
				}
			});
		} catch (Exception e) {
			// 商品リストが読めない場合も報告して課金フローを続ける
			e.printStackTrace();
			reportPurchase(null);
		}
	}

	/**
	 * 購入を制御部と広告に報告する
	 *
	 * @param itemInfo 商品情報(取得できなかった場合はnull: 価格0、通貨は空文字)
	 */
	private void reportPurchase(final ItemInfo itemInfo) {
		final String productId = mJoshigeChargeIf.getProductId();

		// These defaults are sent when itemInfo is null or reading it throws. If
		// getPriceCurrencyCode throws after the price was read, the report keeps that price with
		// an empty currency.
		int price = 0;
		String currency = "";
		if (itemInfo != null) {
			try {
				price = itemInfo.getItemPrice(productId);
				currency = itemInfo.getPriceCurrencyCode(productId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		// Loads the saved SNS ID so that it goes into the sns_id parameter.
		Preference.loadAppStartData(helper);

		// GET /charge/purchase?app_id&sns_id&product_id&u_charge_info_id&price&currency
		String url = Uri.parse(helper.getAccessUrlForJoshige(CHARGE_PURCHASE_PATH))
				.buildUpon()
				.appendQueryParameter("app_id", App.getEnvironmentHelper().getAppId())
				.appendQueryParameter("sns_id", helper.getAppSnsId())
				.appendQueryParameter("product_id", productId)
				.appendQueryParameter("u_charge_info_id", mJoshigeChargeIf.getChargeInfoId())
				.appendQueryParameter("price", String.valueOf(price))
				.appendQueryParameter("currency", currency)
				.build().toString();

		LoadFileTask task = new LoadFileTask() {
			@Override
			protected void onPostExecute(String result) {
				// 広告フラグが"0"の場合に、購入を報告
				if (App.getInstance().getString(R.string.advertisement_flag).equals("0")) {
					// itemInfo may be null here when the store data could not be loaded, and it is
					// passed to AdvHelper as is.
					new AdvHelper(productId, itemInfo).registerPurchase();
				}
				// The flow goes on whatever the report's answer was: the purchase still has to be
				// consumed.
				continueChargeFlow();
			}
		};
		TaskExecutor.execute(task, url);
	}

	/**
	 * 課金フローの続き(アクション4: チャージ画面で消費)
	 */
	private void continueChargeFlow() {
		mJoshigeChargeIf.setAction(NEXT_ACTION);
		// 保持しているアプリケーション情報を保存(startJsgChargeFlowがアクション3以外では読み直すため)
		mJoshigeChargeIf.saveData();
		chargeIf.startJsgChargeFlow();
	}
}

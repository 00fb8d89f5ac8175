/*
 * Fetches in-app product details from the Play billing service and hands them to a delegate as an
 * ItemInfo table. The product ids come either from the caller or from numbered string resources.
 * load binds to the service; once connected, it queries the details and calls onLoaded.
 * billingService is set when the service connects and nulled on disconnect.
 */
package com.renralia.joshige.anidol.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.delegate.ItemInfoDelegate;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemInfoService {

	/**
	 * Billing API version 3 is passed to getSkuDetails.
	 */
	private static final int GOOGLE_API_VERTION = 3;

	private ArrayList<String> requestIdList = new ArrayList<>();
	private IInAppBillingService billingService = null;

	/**
	 * コンストラクタ
	 *
	 * @throws Exception
	 */
	public ItemInfoService() throws Exception {
		// 全アイテムリストを取得
		requestIdList = getAllItemList();
	}

	/**
	 * コンストラクタ
	 *
	 * @param requestIdList
	 * @throws Exception
	 */
	public ItemInfoService(ArrayList<String> requestIdList) throws Exception {
		this.requestIdList = requestIdList;
	}

	/**
	 * サービスの読み込み
	 */
	public void load(final ItemInfoDelegate delegate) {
		// サービスコネクションを作成
		ServiceConnection serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
				billingService = IInAppBillingService.Stub.asInterface(iBinder);
				ItemInfo itemInfo = null;
				try {
					itemInfo = getItemData();
				} catch (Exception exception) {
				}
				// If the query throws, the delegate receives null. An empty table instead means
				// the service answered with a nonzero response code.
				delegate.onLoaded(itemInfo);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// サービス切断時の処理
				billingService = null;
			}
		};
		// サービスに接続
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limiting the intent to the Play Store package makes the bind explicit, which newer
		// Android versions require for service intents.
		serviceIntent.setPackage("com.android.vending");
		App.getInstance().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 全アイテムを取得
	 *
	 * @return 全アイテムリスト
	 */
	private ArrayList<String> getAllItemList() {
		ArrayList<String> list = new ArrayList<>();
		// Ids are read from resources product_id_1 through product_id_N, where N is
		// product_quantity; a quantity of 0 gives an empty list.
		for(int i = 1; i <= ResGetter.getInteger("product_quantity"); i++) {
			list.add(ResGetter.getStr("product_id_" + String.valueOf(i)));
		}

		return list;
	}

	/**
	 * 商品データを取得
	 *
	 * @return 商品データリスト
	 */
	private ItemInfo getItemData() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("ITEM_ID_LIST", requestIdList);
		// 商品リストを取得
		Bundle skuDetails = billingService.getSkuDetails(
				GOOGLE_API_VERTION,
				App.getInstance().getPackageName(),
				"inapp",
				bundle);

		Integer responseCode = skuDetails.getInt("RESPONSE_CODE");
		ItemInfo itemInfoList;
		if (responseCode != 0) {
			itemInfoList = new ItemInfo();
		} else {
			ArrayList<String> response_list = skuDetails.getStringArrayList("DETAILS_LIST");
			itemInfoList = new ItemInfo();
			for (String row : response_list) {
				JSONObject jast = new JSONObject(row);
				// Each DETAILS_LIST entry is parsed as JSON and stored under its productId; if an
				// id repeats, the last entry wins.
				itemInfoList.put(jast.getString("productId"), jast);
			}
		}

		return itemInfoList;
	}

}

/*
 * Maps product ids to product JSON and reads the price and currency for one id. An id that is not
 * present gives 0 or an empty string.
 */
package com.renralia.joshige.anidol.util;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class ItemInfo extends Hashtable<String, JSONObject> {
	/**
	 * Billing APIv3から商品価格を取得
	 * @param productId　取得したい商品ID
	 * @return アイテム価格
	 */
	public int getItemPrice(String productId) throws Exception {
		int itemPrice = 0;

		Enumeration<String> keys = keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (key.equals(productId)) {
				String itemPriceAmount = get(key).getString("price_amount_micros");
				// price_amount_micros is in millionths of the currency unit, and integer division
				// drops the fraction: 1200000000 gives 1200 and 99500000 gives 99.
				itemPrice = (int)(Long.parseLong(itemPriceAmount) / 1000000);
				break;
			}
		}

		return itemPrice;
	}

	/**
	 * Billing APIv3から通貨コードを取得する
	 * @param productId 取得したい商品ID
	 * @return 通貨コード
	 */
	public String getPriceCurrencyCode(String productId) throws Exception {
		String currencyCode = "";

		Enumeration<String> keys = keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (key.equals(productId)) {
				currencyCode = get(key).getString("price_currency_code");
				break;
			}
		}
		return currencyCode;
	}
}

package com.renralia.joshige.anidol.adv;

import com.renralia.joshige.anidol.util.ItemInfo;
import com.renralia.joshige.anidol.util.ResGetter;

/**
 * 広告情報.
 */
public class AdvInfo {
    /** 金額. */
    private int price;
    /** 通貨. */
    private String currencyCode;

    /** コンストラクタ. */
    public AdvInfo (){
        price = 0;
        currencyCode = "";
    }

    /**
     * コンストラクタ.
     *
     * @param productId プロダクトID
     * @param itemPurchases アイテム情報
     * @throws Exception 例外
     */
    public AdvInfo (String productId, ItemInfo itemPurchases) throws Exception {
        // 通貨情報を取得
        price = itemPurchases.getItemPrice(productId);
        currencyCode = itemPurchases.getPriceCurrencyCode(productId);
        // If the store gives a price of 0 or no currency, the price comes from resources and the
        // currency is fixed to "JPY". An ID not found in resources leaves the price at 0.
        if (price == 0 || currencyCode.equals("")) {
            // 通貨情報が取得できない場合のみ設定された値から取得しなおし
            price = getAppItemData(productId);
            currencyCode = "JPY";
        }
    }

    /**
     * 金額取得.
     *
     * @return 金額
     */
    public int getPrice() {
        return price;
    }

    /**
     * 通貨取得.
     *
     * @return 通貨
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * リソースからInAppの値を取得する
     * @param productId プロダクトID
     * @return 金額
     */
    public int getAppItemData(String productId) {
        int price = 0;
        // Resource indices run from 1 to product_quantity inclusive. A quantity of 3 checks
        // product_id_1 to product_id_3, and the first match wins.
        for (int index = 1; index <= ResGetter.getInteger("product_quantity"); index++) {
            if (productId.equals(ResGetter.getStr("product_id_" + String.valueOf(index)))) {
                price = getItemPrice(index);
                break;
            }
        }
        return price;
    }

    /**
     * 商品の金額を取得.
     *
     * @param index インデックス
     * @return 金額
     */
    private int getItemPrice(int index) {
        return ResGetter.getInteger("product_price_" + String.valueOf(index));
    }
}

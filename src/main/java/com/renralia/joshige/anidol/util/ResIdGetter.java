package com.renralia.joshige.anidol.util;

import com.renralia.joshige.anidol.App;

/**
 * 文字列から各種リソースID取得クラス
 */
public class ResIdGetter {


    /**
     * All lookups use getIdentifier within this app's package and return 0 when no resource of
     * that type and name exists. Name lookup is slower than using R constants directly.
     */
    public ResIdGetter() {
    }

    /**
     * 画像リソースIDを取得
     * @param name リソース名
     * @return リソースID
     */
    public static int toImgId(String name) {
        return App.getInstance().getResources().getIdentifier(name, "drawable", App.getInstance().getPackageName());
    }

	/**
     * 文字列リソースIDを取得
     * @param name リソース名
     * @return リソースID
     */
    public static int toStrId(String name) {
        return App.getInstance().getResources().getIdentifier(name, "string", App.getInstance().getPackageName());
    }

	/**
     * ビューIDを取得
     * @param name ID名
     * @return ビューID
     */
    public static int getViewId(String name) {
        return App.getInstance().getResources().getIdentifier(name, "id", App.getInstance().getPackageName());
    }

    /**
     * BGMIDを取得
     * @param name BGM名
     * @return BGM-ID
     */
    public static int getBgmId(String name) {
		// Resolves any resource in the raw type, not only BGM.
        return App.getInstance().getResources().getIdentifier(name, "raw", App.getInstance().getPackageName());
    }

	/**
     * 変数リソースIDを取得
     * @param name 変数名
     * @return 変数リソースID
     */
    public static int getIntegerId(String name) {
        return App.getInstance().getResources().getIdentifier(name, "integer", App.getInstance().getPackageName());
    }
}

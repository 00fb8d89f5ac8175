/*
 * Looks up string and integer resource values by resource name. It first resolves the name to an
 * id through ResIdGetter, then reads the value from the App instance.
 */
package com.renralia.joshige.anidol.util;

import com.renralia.joshige.anidol.App;

public class ResGetter {


    public ResGetter() {
    }

    public static String getStr(String name) {
        return App.getInstance().getString(ResIdGetter.toStrId(name));
    }

	/**
     * 変数リソースの値を取得
     * @param name 変数名
     * @return 変数リソースの値
     */
    public static int getInteger(String name) {
        return App.getInstance().getResources().getInteger(ResIdGetter.getIntegerId(name));
    }
}

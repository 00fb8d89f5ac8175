package com.renralia.joshige.anidol.util;

import com.renralia.joshige.anidol.App;

public class ResGetter {


    public ResGetter() {
    }

    public static String getStr(String name) {
    	// An unknown name resolves to id 0, and getString(0) throws Resources.NotFoundException.
    	String str = App.getInstance().getString(ResIdGetter.toStrId(name));
        return str;
    }

	/**
     * 変数リソースの値を取得
     * @param name 変数名
     * @return 変数リソースの値
     */
    public static int getInteger(String name) {
		// An unknown name resolves to id 0, and getInteger(0) throws Resources.NotFoundException.
		int value = App.getInstance().getResources().getInteger(ResIdGetter.getIntegerId(name));
        return value;
    }
}

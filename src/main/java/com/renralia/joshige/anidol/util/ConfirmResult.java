/*
 * Each call reads the stored recovery data through a fresh JsgCommonHelper. It then either maps
 * the confirm status to a result or returns the recovery SNS id.
 */
package com.renralia.joshige.anidol.util;

import com.renralia.joshige.anidol.App;

/**
 * DriveAPI読み込み判定用
 */
public enum ConfirmResult {

    // 読み込み結果
    NODATA, // NG
    RECOVERY, // OK
    ERROR; // その他

    // クラウドデータの存在判定
    public static ConfirmResult getResult() {
        JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());

        // データの読み込み
        Preference.loadRecoveryData(mJoshigeCommonIf);

        String result = mJoshigeCommonIf.getConfirmStatus();

        // Status "0" maps to RECOVERY, "1" maps to NODATA, and any other string maps to ERROR.
        return result.equals("0") ? RECOVERY : result.equals("1") ? NODATA : ERROR;
    }

    // 復旧用SNS IDの取得
    public static String getRecoverySnsId() {
        JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());

        // データの読み込み
        Preference.loadRecoveryData(mJoshigeCommonIf);

        return mJoshigeCommonIf.getRecoverySnsId();
    }

}

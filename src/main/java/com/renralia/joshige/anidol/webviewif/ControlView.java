package com.renralia.joshige.anidol.webviewif;

/**
 * Viewを操作するリスナー
 */
public interface ControlView {

    /**
     * ヘッダーの表示非表示を切り替える。 </br>
     * WebViewのコンテンツがロックされるため、 </br>
     * 操作しないでください。
     *
     * @param isVisibility 表示する場合 : true, 非表示 : false
     */
    void setHeaderVisibility(boolean isVisibility);

    /**
     * タイトルバーの表示非表示を制御する。 </br>
     * WebViewのコンテンツがロックされるため、 </br>
     * 操作しないでください。
     *
     * @param isVisibility 表示する場合 : true, 非表示 : false
     */
    void setTimeVisibility(boolean isVisibility);

    /**
     * バッテリーの表示非表示を制御する。 </br>
     * WebViewのコンテンツがロックされるため、 </br>
     * 操作しないでください。
     *
     * @param isVisibility 表示する場合 : true, 非表示 : false
     */
    void setBatteryVisibility(boolean isVisibility);

    /**
     * WebViewのコンテンツをロックして画面をローディング表示にする。
     */
    void showLockView();

    /**
     * WebViewのコンテンツロックを解除して画面を戻す。
     */
    void hideLockView();


}

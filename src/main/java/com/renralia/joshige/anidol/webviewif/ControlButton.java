package com.renralia.joshige.anidol.webviewif;

import android.widget.Button;

/**
 * ボタンを制御するインターフェース
 */
public interface ControlButton {

    /**
     * ボタンを非アクティブ
     *
     * @param isOrientationLock
     */
    void nonActiveButton(boolean isOrientationLock);

    /**
     * ボタンをアクテイブ
     *
     * @param isOrientationLock
     */
    void activeButton(boolean isOrientationLock);

    /**
     * ボタンをローディングモード
     */
    void setLoadingButton();

    /**
     * ボタンが有効?
     *
     * @param button
     * @return boolean
     */
    boolean isButtonEnable(Button button);

}

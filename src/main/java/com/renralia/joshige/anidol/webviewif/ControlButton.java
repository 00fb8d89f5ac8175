package com.renralia.joshige.anidol.webviewif;

import android.widget.Button;

/**
 * ボタンを制御するインターフェース
 */
public interface ControlButton {

    /**
     * ボタンを非アクティブ
     *
     * @param ismenubuttonactive
     */
    void nonActiveButton(boolean ismenubuttonactive);

    /**
     * ボタンをアクテイブ
     *
     * @param isbackbuttonactive
     */
    void activeButton(boolean isbackbuttonactive);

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

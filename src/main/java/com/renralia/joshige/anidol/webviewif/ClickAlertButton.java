/*
 * Listener interface with one method, onNegative, for an alert's negative button.
 */
package com.renralia.joshige.anidol.webviewif;

/**
 * アラートボタンクリックリスナー
 */
public interface ClickAlertButton {
    void onNegative();
}

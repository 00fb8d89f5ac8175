/*
 * Measures the whole physical display and fits a 16:9 app area into it. It stores the display
 * size, the fitted size and the margin left over on one axis. The constructor does all the work;
 * the getters only return the stored floats.
 */
package com.renralia.joshige.anidol.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * スマートフォンディスプレイサイズから
 * 実際のアプリ画面サイズを決定するクラス
 */
public class DisplayHelper {

    // 画面縦横比
    final private float wideWidth = 16.0f;
    final private float wideHeight = 9.0f;

    // ディスプレイサイズ
    private float displayWidth;
    private float displayHeight;

    // アプリ画面サイズ
    private float resizedWidth;
    /**
     * Height of the fitted area; DownloadProgressHelper scales every overlay size from this value.
     */
    private float resizedHeight;

    // 端末のボタンが可視の場合の余白
    private float bottomBlank = 0;
    // 端末サイドが可視の場合の余白
    private float sideBlank = 0;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public DisplayHelper(Activity context) {
        // ディスプレイサイズを取得する
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so the sizes are those of the whole screen
        // rather than the usable window.
        context.getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);

        // 取得したメトリクスをもとにディスプレイサイズ取得
        this.displayWidth = displaymetrics.widthPixels;
        // At most one of sideBlank and bottomBlank becomes nonzero; the other keeps its initial 0.
        this.displayHeight = displaymetrics.heightPixels;

        // ワイド画面(16;9)よりも大きい場合
        if (isLargerThanWideRatio()) {
            // 高さはディスプレイサイズより
            this.resizedHeight = displayHeight;
            // 幅はワイド画面比率より
            this.resizedWidth = displayHeight * wideWidth / wideHeight;
            // ディスプレイの余白
            this.sideBlank = (displayWidth - resizedWidth) * 0.5f;
        }
        else {
            // 幅はディスプレイサイズより
            this.resizedWidth = displayWidth;
            // 高さはワイド画面比率より
            this.resizedHeight = displayWidth * wideHeight / wideWidth;
            // ディスプレイの余白
            this.bottomBlank = (displayHeight - resizedHeight) * 0.5f;
        }
    }

    /**
     * デバイスサイズがワイド画面比率より大きいかを判定する
     *
     * @return ワイド画面よりも大きい場合=true / false
     */
    private boolean isLargerThanWideRatio() {
        // Example: a 2160x1080 display has ratio 2.0, wider than 16:9 (about 1.78). Height stays
        // 1080, width becomes 1920, and each side gets (2160-1920)*0.5 = 120. A 1920x1200 display
        // fits by width instead: height 1080 and a bottom blank of (1200-1080)*0.5 = 60.
        final float wideRatio  = wideWidth / wideHeight;
        final float deviceRatio = displayWidth / displayHeight;

        // The comparison is strict, so an exactly 16:9 display takes the width-fitting branch,
        // where bottomBlank computes to 0.
        return wideRatio < deviceRatio;
    }

    /**
     * ユーザのディスプレイ幅取得
     *
     * @return ディスプレイ幅
     */
    public float getDisplayWidth() {
        return this.displayWidth;
    }

    /**
     * ユーザのディスプレイ高さ取得
     *
     * @return ディスプレイ高さ
     */
    public float getDisplayHeight() {
        return this.displayHeight;
    }

    /**
     * アプリ画面幅の取得
     *
     * @return アプリ画面横幅
     */
    public float getAppScreenWidth() {
        return this.resizedWidth;
    }

    /**
     * アプリ画面高さの取得
     *
     * @return アプリ画面高さ
     */
    public float getAppScreenHeight() {
        return this.resizedHeight;
    }

    /**
     * 端末のボタンが可視の場合の余白を取得
     *
     * @return 下部の余白
     */
    public float getBottomBlank() {
        // Half the leftover height, so this is the margin on one side of the fitted area, not the
        // total.
        return this.bottomBlank;
    }

    /**
     * ディスプレイサイドの余白を取得
     *
     * @return 側面の余白
     */
    public float getSideBlank() {
        // Half the leftover width, so this is the margin on each side, not both together.
        return this.sideBlank;
    }

}

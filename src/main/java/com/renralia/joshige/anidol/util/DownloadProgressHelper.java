/*
 * Shows, animates and hides a progress overlay whose views already exist in the current Activity's
 * layout. The constructor looks up the views from App.getActivity() and sizes them from the fitted
 * app height that DisplayHelper gives. showProgressLayout resets text and progress, blocks
 * touches, starts a spinning icon and a cycling "Loading" title, then fades in.
 * updateProgressValues sets the bar and the percent text. hideProgressLayout fades out and only
 * then stops both animations and removes the layout. The rotation, handler and runnable fields
 * double as flags that stop show from starting a second animation while one runs.
 */
package com.renralia.joshige.anidol.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;

/**
 * ログインドロイド独自のダウンロードバーの表示制御を行う
 */
@SuppressLint("InflateParams")
public class DownloadProgressHelper {

    /**
     * Taken from App.getActivity() at construction, so the helper is tied to whichever Activity
     * was current then, and that layout must contain all the progress view ids.
     */
    private Activity context;

    // プログレスバー表示用コンポーネント群
    private RelativeLayout layout;
    private ImageView icon;
    private TextView title;
    private TextView percentage;
    private TextView message;
    private ProgressBar bar;

    private RotateAnimation rotateAnimation; // ローディングアイコン回転用
    private Handler handler;
    private Runnable runnable;

    /**
     * コンストラクタ
     */
    public DownloadProgressHelper() {
        context = App.getActivity();

        // XMLからレイアウトをViewクラスとして取得し補完
        layout = (RelativeLayout) context.findViewById(R.id.progressRelativeLayout);
        icon = (ImageView) context.findViewById(R.id.progressIcon);
        title = (TextView) context.findViewById(R.id.progressTitle);
        percentage = (TextView) context.findViewById(R.id.progressPercentage);
        bar = (ProgressBar) context.findViewById(R.id.progressView);
        message = (TextView) context.findViewById(R.id.progressMessage);

        // Sizing runs once, after every view is found, because resizeProgressLayout sets layout
        // params on each of them.
        resizeProgressLayout();
    }

    /**
     * プログレスレイアウト表示
     */
    public void showProgressLayout() {
        // テキストを設定
        title.setText(R.string.progress_title);
        // The title set here is soon replaced by the running Loading text.
        percentage.setText(R.string.progress_percentage);

        // 進捗ゼロの状態
        bar.setProgress(0);

        // プログレスバー表示時のタッチイベント制御
        layout.setOnTouchListener(new OnTouchListener() {
            // タッチイベント
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // タッチイベントを消費して背面に伝えない
                return true;
            }
        });

        // プログレスバーコンポーネントを表示状態にする
        layout.setVisibility(View.VISIBLE);

        // Null means no rotation is running; hide nulls it again at the end of the fade-out, so
        // repeated show calls without a hide don't restart the spin.
        if (rotateAnimation == null) {
            // 回転アニメーションを設定
            rotateAnimation = new RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.44f,
                Animation.RELATIVE_TO_SELF, 0.66f);
            // 回転アニメーション再生時間
            rotateAnimation.setDuration(1500);
            // 無限再生
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            // The pivot sits at 44% of the icon's width and 66% of its height, so the icon turns
            // around that point rather than its centre. One turn takes 1.5 s and slows toward its
            // end on each repeat.
            rotateAnimation.setRepeatMode(Animation.RESTART);
            // 減速しながら回転
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            // 回転を適用
            icon.startAnimation(rotateAnimation);
        }

        // Both null means no title cycle is scheduled; hide nulls them together.
        if (handler == null && runnable == null) {
            // 点滅アニメーションを設定
            handler = new Handler();
            runnable = new Runnable() {
                // Kept inside the runnable, so the dot count survives between runs and starts
                // empty only when a new runnable is made.
                String period = "";
                // Traced from an empty period, the runs show "Loading", "Loading.", "Loading.."
                // and "Loading...". The fifth run finds "...." and resets it, so the cycle has
                // four steps, 2 s long at the 500 ms pace.
                public void run() {
                    // ピリオドが4つになったら初期化
                    if (period.equals("....")) {
                        period = "";
                    }

                    String textString = "Loading" + period;
                    title.setText(textString);

                    // 次回の更新を予約してピリオドを追加
                    handler.postDelayed(this, 500); // 0.5秒間隔
                    // The next run was already posted above, so the loop continues until hide
                    // calls removeCallbacks.
                    period += ".";
                }
            };

            // 点滅アニメーションを適用
            handler.post(runnable);
        }

        // レイアウトコンポーネントのフェードイン
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        // The 350 ms fade-in runs on every show, even when the layout is already visible.
        alpha.setDuration(350);
        layout.startAnimation(alpha);
    }

    /**
     * プログレスレイアウト非表示
     */
    public void hideProgressLayout() {
        // フェードアウトさせる
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(350);
        alphaAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Cleanup waits until the fade-out ends, so the spin and the dots keep running while
            // the layout fades.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 回転を中止
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }

                // 点滅を中止
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                    handler = null;
                    runnable = null;
                }

                // プログレスバーコンポーネントを未表示状態にする
                layout.setVisibility(View.GONE);
            }
        });

        // Visibility stays VISIBLE until the listener above runs, so isProgressVisible still
        // returns true during the 350 ms fade.
        layout.startAnimation(alphaAnimation);
    }

    /**
     * 表示状態の制御
     * @return プログレスバー表示フラグ
     */
    public boolean isProgressVisible() {
        // True from the moment show sets VISIBLE until a hide's fade-out has finished.
        return layout.getVisibility() == View.VISIBLE;
    }

    /**
     * プログレスバーの進捗率変更
     */
    public void updateProgressValues(int progress) {
        // 進捗率
        bar.setProgress(progress);
        // 進捗率表示コンポーネント更新
        final String perText = String.valueOf(progress) + "%" ;
        // No clamping happens here. The bar bounds the value to its own range, while the text
        // shows it as given; for example, 130 displays as "130%".
        percentage.setText(perText);
    }

    /**
     * コンポーネントの大きさをリサイズする
     */
    private void resizeProgressLayout() {
        // アプリ画面サイズを取得
        final DisplayHelper helper = new DisplayHelper(context);

        /**
         * ローダーアイコン
         */
        // 縦横サイズ
        final int iconSize = (int)(helper.getAppScreenHeight() * 0.091f);

        // 表示位置の設定(趣意が違うのでどうしても決め打ちになる)
        final int layoutLeftMarge = (int)(helper.getAppScreenHeight() * 0.014f);

        // パラメータを設定
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // Every size scales with the fitted app height, so the overlay keeps its proportions on
        // any display. For example, at height 1080 the icon is (int)(1080*0.091) = 98 px square
        // with a (int)15.12 = 15 px left margin.
        layoutParams.setMargins(layoutLeftMarge, 0, 0, 0);
        layoutParams.gravity = Gravity.CENTER;

        // アイコンのレイアウト
        icon.setLayoutParams(layoutParams);

        /**
         * タイトルテキスト
         */
        final int titleFontSize = (int)(helper.getAppScreenHeight() * 0.105f);
        // At height 1080 the title font is (int)113.4 = 113 px, the width is 808 px and the left
        // margin is 45 px.
        final int titleWidth = (int)(helper.getAppScreenHeight() * 0.749f);
        final int titleLeftMarge = (int)(helper.getAppScreenHeight() * 0.042f);

        layoutParams = new LinearLayout.LayoutParams(
            titleWidth,
            LayoutParams.WRAP_CONTENT);
        // Font sizes are set in raw pixels (COMPLEX_UNIT_PX), so the user's font scale does not
        // change them.
        layoutParams.setMargins(titleLeftMarge, 0, 0, 0);

        // タイトルのレイアウト
        title.setLayoutParams(layoutParams);
        // フォントサイズ
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        // フォント指定
        title.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        /**
         * 進捗率
         */
        final int percentFontSize = (int)(helper.getAppScreenHeight() * 0.049f);
        // At height 1080 the percent text uses a 52 px font and is pushed right by 536 px, aligned
        // to the bottom of its row.
        final int percentLeftMarge = (int)(helper.getAppScreenHeight() * 0.497f);

        // パラメータを設定
        layoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(percentLeftMarge, 0, 0, 0);
        layoutParams.gravity = Gravity.BOTTOM;

        // 進捗率のレイアウト
        percentage.setLayoutParams(layoutParams);
        // フォントサイズ
        percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentFontSize);

        /**
         * プログレスバー
         */
        final int barWidth = (int)(helper.getAppScreenHeight() * 1.498f);
        // A width of 1.498 times the height is about 84% of a 16:9 width; at height 1080 the bar
        // is 1617 px wide with a 30 px top margin.
        final int barTopMarge = (int)(helper.getAppScreenHeight() * 0.028f);

        layoutParams = new LinearLayout.LayoutParams(
            barWidth,
            LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, barTopMarge, 0, 0);

        // バーのレイアウト
        bar.setLayoutParams(layoutParams);

        /**
         * メッセージテキスト
         */
        final int messageFontSize = (int)(helper.getAppScreenHeight() * 0.049f);
        // The message uses the same 0.049 scale as the percent text, giving a 52 px font at height
        // 1080 with a 45 px top gap.
        final int messageTopMarge = (int)(helper.getAppScreenHeight() * 0.042f);

        // パラメータを設定
        layoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, messageTopMarge, 0, 0);

        // メッセージのレイアウト
        message.setLayoutParams(layoutParams);
        // フォントサイズ
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageFontSize);
    }

}

/*
 * Sends custom analytics events to Answers when a local or push notification arrives. Each
 * notification kind has one static call that builds a CustomEvent with string attributes and logs
 * it through the shared Answers instance.
 */
package com.renralia.joshige.anidol.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * ＜アクセス解析＞
 * ローカル・プッシュ通知の結果を
 * Answersにログ送信するクラス
 */
public class AnswersLog {

    /**
     * ローカル通知をうけとったことをログに送信
     *
     * @param type
     * @param message
     * @param fromName
     */
    public static void logLocalNotification(String type, String message, String fromName) {
        // The event name and the attribute keys are fixed strings. The push variant below uses the
        // same keys except "type".
        Answers.getInstance().logCustom(
            new CustomEvent("LocalNotification")
                .putCustomAttribute("type", type)
                .putCustomAttribute("message", message)
                .putCustomAttribute("from", fromName));
    }

    /**
     * プッシュ通知をうけとったことをログに送信
     *
     * @param message
     * @param fromName
     */
    public static void logPushNotification(String message, String fromName) {
        Answers.getInstance().logCustom(
            new CustomEvent("PushNotification")
                .putCustomAttribute("message", message)
                .putCustomAttribute("from", fromName));
    }
}

/*
 * Turns a mailto: link into an ACTION_SENDTO intent for a mail app. Recipients, subject and body
 * are copied as extras, with any null part replaced by an empty string.
 */
package com.renralia.joshige.anidol.util;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

/**
 * メールリンク処理クラス
 * <p>
 * ゲームページの mailto: リンクから宛先、件名、本文を取り出し、メールアプリを起動する。
 */
public class MailHelper {

    private Activity activity;

    /**
     * コンストラクタ
     *
     * @param activity 呼び出し元アクティビティ
     */
    public MailHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * メールリンクかどうか
     *
     * @param url URL
     * @return "mailto:" で始まる場合true
     */
    public boolean checkMailUrl(String url) {
        return MailTo.isMailTo(url);
    }

    /**
     * メールアプリを起動する
     *
     * @param url mailto: リンク
     */
    public void startMail(String url) {
        MailTo mailTo = MailTo.parse(url);
        // getTo can hold several comma-separated addresses. They go into the mailto URI as one
        // string and into EXTRA_EMAIL as an array; for example, "a@x,b@y" gives two array entries.
        String address = mailTo.getTo() == null ? "" : mailTo.getTo();

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(MailTo.MAILTO_SCHEME + address));
        intent.putExtra(Intent.EXTRA_EMAIL, address.split(","));
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody() == null ? "" : mailTo.getBody());
        // startActivity throws ActivityNotFoundException if no installed app handles mailto, and
        // this method does not catch it.
        activity.startActivity(intent);
    }
}

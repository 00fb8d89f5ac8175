/*
 * Numeric codes sent to the page's NativeApi callbacks through getStatusCode, for example 201 for
 * PARAM_ERROR.
 */
package com.renralia.joshige.anidol.webapi;

public enum WebApiStatus {

    /** 正常動作 */
    SUCCESS(0),
    /** 未定義エラー（予期しない例外など） */
    UNHANDLED_ERROR(1),
    /** 指定したクラスがみつからない */
    CLASS_NOT_FOUND_ERROR(101),
    /** paramsオブジェクトのエラー */
    PARAM_ERROR(201);



    private final int statusCode;

    WebApiStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}

/*
 * Holds a billing response code and an optional message; code 0 counts as success and any other
 * code as failure.
 */
package com.renralia.joshige.anidol.util;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // 空白のみのメッセージは保持しない
        if (message != null && message.trim().length() != 0) {
            // A null or whitespace-only message leaves mMessage null, so toString then prints
            // "IabResult: null".
            mMessage = message;
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}

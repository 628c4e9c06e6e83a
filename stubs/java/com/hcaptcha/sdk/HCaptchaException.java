/* Stand-in for the hCaptcha Android SDK failure, which is not served here. Only the members the app calls. */
package com.hcaptcha.sdk;

public class HCaptchaException extends Exception {

    private final int mStatusCode;

    public HCaptchaException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}

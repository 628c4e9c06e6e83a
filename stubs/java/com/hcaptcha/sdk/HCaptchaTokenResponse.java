/* Stand-in for the hCaptcha Android SDK success result, which is not served here. It holds the token. */
package com.hcaptcha.sdk;

public class HCaptchaTokenResponse {

    private final String mTokenResult;

    HCaptchaTokenResponse(String tokenResult) {
        mTokenResult = tokenResult;
    }

    @Override
    public String toString() {
        return "HCaptchaTokenResponse{" + mTokenResult + "}";
    }
}

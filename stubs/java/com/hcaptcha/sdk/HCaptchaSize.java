/* Stand-in for the hCaptcha Android SDK widget size, which is not served here. Only the value the app uses. */
package com.hcaptcha.sdk;

public enum HCaptchaSize {
    NORMAL
}

/*
 * Stand-in for the hCaptcha Android SDK client, which is not served here. It shows no challenge:
 * verifyWithHCaptcha posts the outcome to the main thread, so listeners attached after the call
 * still get it, and that outcome is always an opened window followed by a success carrying a
 * locally generated token. Only the members the app calls.
 */
package com.hcaptcha.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HCaptcha {

    private static final String TAG = "HCaptcha";

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(HCaptchaException exception);
    }

    public interface OnOpenListener {
        void onOpen();
    }

    private final List<OnSuccessListener<HCaptchaTokenResponse>> mSuccessListeners = new ArrayList<>();
    private final List<OnOpenListener> mOpenListeners = new ArrayList<>();

    private HCaptcha() {
    }

    public static HCaptcha getClient(Activity activity) {
        return new HCaptcha();
    }

    public HCaptcha verifyWithHCaptcha(HCaptchaConfig config) {
        if (config.diagnosticLog) {
            Log.d(TAG, "verify with site key " + config.siteKey);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnOpenListener listener : mOpenListeners) {
                listener.onOpen();
            }
            HCaptchaTokenResponse response = new HCaptchaTokenResponse(UUID.randomUUID().toString());
            if (config.diagnosticLog) {
                Log.d(TAG, "success " + response);
            }
            for (OnSuccessListener<HCaptchaTokenResponse> listener : mSuccessListeners) {
                listener.onSuccess(response);
            }
        });
        return this;
    }

    public HCaptcha addOnSuccessListener(OnSuccessListener<HCaptchaTokenResponse> listener) {
        mSuccessListeners.add(listener);
        return this;
    }

    /** The stand-in never fails, so the listener is never called. */
    public HCaptcha addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    public HCaptcha addOnOpenListener(OnOpenListener listener) {
        mOpenListeners.add(listener);
        return this;
    }
}

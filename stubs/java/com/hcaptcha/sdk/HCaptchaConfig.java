/*
 * Stand-in for the hCaptcha Android SDK configuration, which is not served here. Only the builder
 * calls the app makes.
 */
package com.hcaptcha.sdk;

/**
 * build copies the Builder's five settings into final fields; a setting never set stays null, zero
 * or false, since this stub applies no defaults.
 */
public class HCaptchaConfig {

    final String siteKey;
    final HCaptchaSize size;
    final HCaptchaTheme theme;
    final long tokenExpiration;
    final boolean diagnosticLog;

    private HCaptchaConfig(Builder builder) {
        siteKey = builder.siteKey;
        size = builder.size;
        theme = builder.theme;
        tokenExpiration = builder.tokenExpiration;
        diagnosticLog = builder.diagnosticLog;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String siteKey;
        private HCaptchaSize size;
        private HCaptchaTheme theme;
        private long tokenExpiration;
        private boolean diagnosticLog;

        public Builder siteKey(String siteKey) {
            this.siteKey = siteKey;
            return this;
        }

        public Builder size(HCaptchaSize size) {
            this.size = size;
            return this;
        }

        public Builder theme(HCaptchaTheme theme) {
            this.theme = theme;
            return this;
        }

        public Builder tokenExpiration(long tokenExpiration) {
            this.tokenExpiration = tokenExpiration;
            return this;
        }

        public Builder diagnosticLog(boolean diagnosticLog) {
            this.diagnosticLog = diagnosticLog;
            return this;
        }

        public HCaptchaConfig build() {
            return new HCaptchaConfig(this);
        }
    }
}

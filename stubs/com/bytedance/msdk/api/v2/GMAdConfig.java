// Stand-in for the GroMore mediation SDK (no registry serves it): the configuration given to initialize.
package com.bytedance.msdk.api.v2;

import org.json.JSONObject;

/**
 * Builder-made value that only stores what it is given: build() checks nothing, and of its fields
 * only privacyConfig can be read, from within this package.
 */
public class GMAdConfig {
    private final String appId;
    private final String appName;
    private final boolean debug;
    private final boolean openAdnTest;
    private final GMPangleOption pangleOption;
    final GMPrivacyConfig privacyConfig;
    private final JSONObject customLocalConfig;

    private GMAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        debug = builder.debug;
        openAdnTest = builder.openAdnTest;
        pangleOption = builder.pangleOption;
        privacyConfig = builder.privacyConfig;
        customLocalConfig = builder.customLocalConfig;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private boolean openAdnTest;
        private GMPangleOption pangleOption;
        private GMPrivacyConfig privacyConfig;
        private JSONObject customLocalConfig;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            this.openAdnTest = openAdnTest;
            return this;
        }

        public Builder setPangleOption(GMPangleOption pangleOption) {
            this.pangleOption = pangleOption;
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            return this;
        }

        public Builder setCustomLocalConfig(JSONObject customLocalConfig) {
            this.customLocalConfig = customLocalConfig;
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(this);
        }
    }
}

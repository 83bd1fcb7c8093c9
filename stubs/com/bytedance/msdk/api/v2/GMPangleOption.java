// Stand-in for the GroMore mediation SDK (no registry serves it): options for the Pangle network.
package com.bytedance.msdk.api.v2;

public class GMPangleOption {
    private final int[] directDownloadNetworkType;

    private GMPangleOption(Builder builder) {
        directDownloadNetworkType = builder.directDownloadNetworkType;
    }

    public static class Builder {
        private int[] directDownloadNetworkType;

        public Builder setDirectDownloadNetworkType(int... directDownloadNetworkType) {
            this.directDownloadNetworkType = directDownloadNetworkType;
            return this;
        }

        public GMPangleOption build() {
            return new GMPangleOption(this);
        }
    }
}

// Stand-in for the GroMore mediation SDK (no registry serves it): the request for a native ad.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {
    private final int adStyleType;
    private final int width;
    private final int height;
    private final int adCount;
    private final boolean muted;
    private final float volume;

    private GMAdSlotNative(Builder builder) {
        adStyleType = builder.adStyleType;
        width = builder.width;
        height = builder.height;
        adCount = builder.adCount;
        muted = builder.muted;
        volume = builder.volume;
    }

    public static class Builder {
        private int adStyleType;
        private int width;
        private int height;
        private int adCount;
        private boolean muted;
        private float volume;

        public Builder setAdStyleType(int adStyleType) {
            this.adStyleType = adStyleType;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative(this);
        }
    }
}

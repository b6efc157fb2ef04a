/*
 * Stand-in for Google Mobile Ads' ad request, an ad service that is not rebuilt here: it asks for
 * nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the Google Mobile Ads SDK, written for this project: it loads and shows no ads.
package com.google.android.gms.ads;

public class AdError {
    private final int code;

    /**
     * The SDK's constructor also takes a message and a domain; this stub takes only the code.
     */
    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

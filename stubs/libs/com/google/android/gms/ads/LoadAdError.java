// Stand-in for Google Mobile Ads LoadAdError: the failure every load reports in this build.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad available: ads are not served in this build",
                "com.google.android.gms.ads");
    }
}

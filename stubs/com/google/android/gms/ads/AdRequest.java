package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's AdRequest (the service is not served here): a request that
 * carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

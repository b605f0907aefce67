/*
 * Plain stand-in for the ad service's listener (com.google.android.gms.ads); since the stand-in
 * InterstitialAd never loads an ad, nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

// Stand-in for the AdMob interstitial (not the real SDK): only used as a field type.
package com.google.android.gms.ads;

public final class InterstitialAd {
}

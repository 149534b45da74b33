package unnamed;

import com.google.android.gms.ads.InterstitialAd;

/** Stand-in type of the maker's ad library: interstitial callbacks, no-ops to override. */
public class InterstitialListener {
    public void onAdClosed() {
    }

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad() {
    }
}

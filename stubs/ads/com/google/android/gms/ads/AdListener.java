// Stand-in for Google's ads library, which cannot be had here: the listener an ad reports to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

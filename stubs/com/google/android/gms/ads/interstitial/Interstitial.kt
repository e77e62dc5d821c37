// Stand-in for the Google Mobile Ads SDK's interstitial types, which no registry here serves. It
// has no ad server: every load reports a failure and no interstitial is ever handed out.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    companion object {
        const val ERROR_CODE_NO_FILL = 3

        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            // Fails at once, inside this call, whereas the real SDK loads asynchronously and calls
            // back later.
            loadCallback.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL, "No ad server: no fill."))
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

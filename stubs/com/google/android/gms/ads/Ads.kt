// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It holds only the members
// this app calls and has no ad server: a banner loads nothing and shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /** A banner as wide as asked, at the smallest anchored banner height. */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, 50)
    }
}

class AdView(context: Context) : View(context) {
    /**
     * The unit ID and size are ignored here, while the real AdView keeps both and uses them when
     * loading.
     */
    fun setAdUnitId(adUnitId: String) {}

    fun setAdSize(adSize: AdSize) {}

    /** No ad server: nothing is filled. */
    fun loadAd(adRequest: AdRequest) {}
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

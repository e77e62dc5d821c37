/*
 * The single interstitialAd field is the whole state: a successful load callback fills it, a
 * failed one clears it, and showInterstitial takes it out before showing. isAlreadyLoaded only
 * tests that field, so a caller can decide whether to show an ad or go on at once.
 */
package com.torbenia.bagga.alarm.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * One interstitial, loaded once from MainActivity.initializeAds. It is held from its load until
 * it has been shown, and its close or failure goes to InterstitialClosedListenerImplementer.
 */
object AdMobInterstitial {
    private var interstitialAd: InterstitialAd? = null

    val isAlreadyLoaded: Boolean
        get() = interstitialAd != null

    fun loadInterstitial(context: Context) {
        InterstitialAd.load(context, "ca-app-pub-xxxxxxxxxxxxxxxx/zzzzzzzzzz", AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // Qualified with this@AdMobInterstitial because the parameter has the same
                    // name as the field.
                    this@AdMobInterstitial.interstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Here the name means the field, since this callback has no parameter of that
                    // name, so a failed load leaves nothing to show.
                    interstitialAd = null
                    Log.d("AdMobInterstitial", loadAdError.message)
                }
            })
    }

    fun showInterstitial(activity: Activity) {
        val ad = interstitialAd ?: return
        // Cleared before show, so isAlreadyLoaded turns false at once and a second call returns
        // without showing the same ad again.
        interstitialAd = null
        // The callback is set before show so that the dismissal or the show failure reaches the
        // listener holder.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                InterstitialClosedListenerImplementer.interstitialClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                InterstitialClosedListenerImplementer.interstitialFailedToShow()
            }
        }
        ad.show(activity)
    }
}

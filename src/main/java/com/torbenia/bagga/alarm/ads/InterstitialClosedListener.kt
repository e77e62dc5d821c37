/*
 * Callbacks that InterstitialClosedListenerImplementer calls when a shown interstitial closes or
 * fails to show.
 */
package com.torbenia.bagga.alarm.ads

/**
 * Told when a shown interstitial is gone. Every callback has an empty body, so a caller overrides
 * only the ones it needs.
 */
interface InterstitialClosedListener {
    /**
     * Called first, on either outcome.
     */
    fun onInterstitialClosedMaster() {}
    fun onInterstitialClosed() {}
    fun onInterstitialFailedToShow() {}
}

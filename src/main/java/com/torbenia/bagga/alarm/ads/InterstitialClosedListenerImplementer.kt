/*
 * Routes the two outcomes of a shown ad from AdMobInterstitial to whichever
 * InterstitialClosedListener was registered last.
 */
package com.torbenia.bagga.alarm.ads

/**
 * Keeps the listener of the interstitial being shown and passes on its close or its failure. The
 * master callback hears both, so a section waiting on it opens either way. The listener is told
 * once and then dropped.
 */
object InterstitialClosedListenerImplementer {
    private var listener: InterstitialClosedListener? = null

    fun setOnInterstitialClosedMaster(listener: InterstitialClosedListener) {
        // Replaces any listener set earlier, and the old one is never told.
        this.listener = listener
    }

    fun interstitialClosed() {
        val closed = listener ?: return
        // Cleared before the calls, so a listener that sets a new one inside its callback keeps
        // it, and a second close event finds nothing to tell.
        listener = null
        closed.onInterstitialClosedMaster()
        closed.onInterstitialClosed()
    }

    fun interstitialFailedToShow() {
        val failed = listener ?: return
        listener = null
        failed.onInterstitialClosedMaster()
        failed.onInterstitialFailedToShow()
    }
}

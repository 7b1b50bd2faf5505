/*
 * Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: it serves no ads.
 * loadAd marks the ad loaded and reports onAdLoaded; show() reports the ad displayed and then
 * dismissed at once; destroy() unloads it. Only the members the app calls are here.
 */
package com.facebook.ads

import android.content.Context

interface Ad

class AdError(val errorCode: Int, val errorMessage: String)

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
    fun onError(ad: Ad?, adError: AdError)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

class InterstitialAd(context: Context, val placementId: String) : Ad {
    var isAdLoaded = false
        private set
    private var listener: InterstitialAdListener? = null

    inner class LoadConfigBuilder {
        private var adListener: InterstitialAdListener? = null

        fun withAdListener(listener: InterstitialAdListener): LoadConfigBuilder {
            adListener = listener
            return this
        }

        fun build(): LoadAdConfig = LoadAdConfig(adListener)
    }

    class LoadAdConfig(val listener: InterstitialAdListener?)

    fun buildLoadAdConfig(): LoadConfigBuilder = LoadConfigBuilder()

    fun loadAd(config: LoadAdConfig) {
        listener = config.listener
        isAdLoaded = true
        listener?.onAdLoaded(this)
    }

    fun show(): Boolean {
        if (!isAdLoaded) return false
        isAdLoaded = false
        listener?.onInterstitialDisplayed(this)
        // Dismissal is reported at once here. The real SDK reports it only when the user closes
        // the ad.
        listener?.onInterstitialDismissed(this)
        return true
    }

    fun destroy() {
        isAdLoaded = false
        listener = null
    }
}

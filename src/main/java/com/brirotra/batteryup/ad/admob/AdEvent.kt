/*
 * One case per AdMob AdListener callback; only a failed load carries data, its error code.
 */
package com.brirotra.batteryup.ad.admob

sealed class AdEvent {
    object OnAdLoaded : AdEvent()
    class OnAdFailedToLoad(
            val errorCode: Int
    ) : AdEvent()

    object OnAdOpened : AdEvent()
    object OnAdLeftApplication : AdEvent()
    object OnAdClosed : AdEvent()
    object OnAdClicked : AdEvent()
    object OnAdImpression : AdEvent()
}

package com.brirotra.batteryup.screens

import android.widget.ImageView
import android.widget.TextView
import com.brirotra.batteryup.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * adView must contain the three ids with these view types.
 */
fun showNativeAdmob(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
    val icon = adView.findViewById<ImageView>(R.id.ad_icon)
    val headline = adView.findViewById<TextView>(R.id.ad_headline)
    val body = adView.findViewById<TextView>(R.id.ad_body)
    icon.setImageDrawable(nativeAd.icon?.drawable)
    headline.text = nativeAd.headline
    body.text = nativeAd.body
    adView.iconView = icon
    adView.headlineView = headline
    adView.bodyView = body
    // Registered after the views are filled, so the ad view reports the ad's clicks and impressions.
    adView.setNativeAd(nativeAd)
}

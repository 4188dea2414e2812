/*
 * Binds a StartApp native ad to a prepared layout. The ad's icon bitmap, title and description
 * fill their views, the large image view is hidden, and the whole view is registered for ad
 * interaction.
 */
package com.brirotra.batteryup.screens

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brirotra.batteryup.R
import com.startapp.android.publish.ads.nativead.NativeAdDetails

/**
 * adView must contain all four ids with these view types; otherwise these lookups throw.
 */
fun showNativeStartapp(nativeAd: NativeAdDetails, adView: View) {
    val icon = adView.findViewById<ImageView>(R.id.ad_sa_icon)
    val title = adView.findViewById<TextView>(R.id.ad_sa_title)
    val description = adView.findViewById<TextView>(R.id.ad_sa_description)
    val image = adView.findViewById<ImageView>(R.id.ad_sa_image)
    icon.setImageBitmap(nativeAd.getImageBitmap())
    title.setText(nativeAd.getTitle())
    description.setText(nativeAd.getDescription())
    // The large image is always hidden; only the icon bitmap is displayed.
    image.visibility = View.GONE
    // Registered after the views are filled, and it covers the whole adView.
    nativeAd.registerViewForInteraction(adView)
}

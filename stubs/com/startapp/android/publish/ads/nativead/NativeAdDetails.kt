// Stand-in for the StartApp SDK's NativeAdDetails, which no registry here serves: one received
// native ad.
package com.startapp.android.publish.ads.nativead

import android.graphics.Bitmap
import android.view.View

interface NativeAdDetails {
    fun getImageBitmap(): Bitmap?
    fun getTitle(): String?
    fun getDescription(): String?
    fun registerViewForInteraction(view: View)
}

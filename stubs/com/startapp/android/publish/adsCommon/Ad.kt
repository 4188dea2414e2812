// Stand-in for the StartApp SDK's Ad, which no registry here serves: the ad a listener is told of.
package com.startapp.android.publish.adsCommon

open class Ad

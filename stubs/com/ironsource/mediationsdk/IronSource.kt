// Stand-in for the IronSource SDK's IronSource, which no registry here serves: an ad service, so
// pause and resume do nothing.
package com.ironsource.mediationsdk

import android.app.Activity

object IronSource {
    fun onPause(activity: Activity) = Unit

    fun onResume(activity: Activity) = Unit
}

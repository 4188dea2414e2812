/*
 * Queries launcher apps and device memory through PackageManager and ActivityManager. The list
 * methods return Singles that run the query only on subscription, and the game list filters each
 * package through isGame. killApp and getRamMb run directly on the caller's thread.
 */
package com.brirotra.batteryup.ram

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

import io.reactivex.Single

class AppManager(private val context: Context) {

    private val packageManager: PackageManager by lazy { context.packageManager }
    /**
     * Matches only activities shown in the launcher, so apps without a launcher entry are left
     * out.
     */
    private val mainIntent = Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER)
    private val activityManager: ActivityManager by lazy {
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    }


    fun getAppList(): Single<List<String>> = Single.fromCallable {
        // A package with several launcher activities appears once per activity.
        packageManager.queryIntentActivities(mainIntent, 0)
                .map { it.activityInfo.packageName }
                .filterNotNull()
    }

    /**
     * Returns only games
     */

    fun getGamesList(): Single<List<String>> = Single.fromCallable {
        packageManager.queryIntentActivities(mainIntent, 0)
                .map { it.activityInfo.packageName }
                .filterNotNull()
                .filter { isGame(it) }
    }


    fun killApp(packageName: String) {
        try {
            // Any exception thrown here is swallowed, so killApp never reports an outcome.
            activityManager.killBackgroundProcesses(packageName)
        } catch (e: Exception) {
        }
    }

    fun getRamMb() : Pair<Float, Float> {
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)

        // 1048576 is 1024 * 1024; Long division truncates, so 3,000,000,000 bytes gives 2861.
        val availMegs = memInfo.availMem / 1048576L
        val totalMegs = memInfo.totalMem / 1048576L

        return Pair(availMegs.toFloat(), totalMegs.toFloat())
    }


    private fun isGame(packageName: String): Boolean {
        // Throws NameNotFoundException for an unknown package, which ends the getGamesList Single
        // with an error.
        val applicationInfo = packageManager.getApplicationInfo(packageName, 0)

        return isGame(applicationInfo)
    }

    private fun isGame(info: ApplicationInfo): Boolean {

        // From API 26 a package counts as a game by category or by flag; older versions check only
        // the flag.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((info.category == ApplicationInfo.CATEGORY_GAME) ||
                    (info.flags and ApplicationInfo.FLAG_IS_GAME == ApplicationInfo.FLAG_IS_GAME))
        } else {
            (info.flags and ApplicationInfo.FLAG_IS_GAME == ApplicationInfo.FLAG_IS_GAME)
        }
    }

}

/*
 * Drives ProcessActivity through its three screens: permissions, the running process, and the
 * result for each ProcessType. Progress is moved with advance, and a full run is checked at
 * 10_000. The checks read the fake storage under root, the shadow ActivityManager, the started
 * intents, and the single fragment on screen. Storage must be granted before launch for a run to
 * start.
 */
package com.brirotra.batteryup

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import com.brirotra.batteryup.fs.FileSystemManager
import com.brirotra.batteryup.permissions.PermissionsSettingsWasShown
import com.brirotra.batteryup.screens.OptionsActivity
import com.brirotra.batteryup.screens.ProcessType
import com.brirotra.batteryup.screens.process.PermissionsFragment
import com.brirotra.batteryup.screens.process.ProcessActivity
import com.brirotra.batteryup.screens.process.ProcessFragment
import com.brirotra.batteryup.screens.process.ResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

class ProcessFlowTest : AppTest() {

    private fun launchProcess(type: ProcessType) = launch<ProcessActivity>(ProcessActivity.intent(app, type))

    private fun process(type: ProcessType) = launchProcess(type).get()

    /**
     * single() throws on zero or several fragments, so every check also proves exactly one screen
     * is attached.
     */
    private fun ProcessActivity.screen() = supportFragmentManager.fragments.single()

    @Test
    fun `scan lists the cache folders with percent and the last five names, then shows the result`() {
        grantStorage()
        (1..6).forEach { cacheFolder("com.app$it", 1_000_000) }
        // Expected names come from the listing of root, so the test follows the listing's order
        // rather than 1..6.
        val folders = root.listFiles()!!.map { it.name }
        val process = process(ProcessType.SCAN)
        assertEquals(app.getString(R.string.process_screen_scanning), process.text(R.id.txt_title))
        assertEquals(String.format(app.getString(R.string.process_details_description), FileSystemManager(app).getMem()), process.text(R.id.txt_secondary))

        // With six folders, perFolder is 10_000 / 6 = 1_666 by integer division. After 5 × 1_666 =
        // 8_330, progress reads 5 × 100 / 6 = 83%, and the steps hold the first five names.
        // takeLast(5) keeps at most five names.
        val perFolder = 10_000L / folders.size
        advance(perFolder * (folders.size - 1))
        assertEquals("${(folders.size - 1) * 100 / folders.size}%", process.text(R.id.txt_progress))
        assertEquals(folders.dropLast(1).takeLast(5).joinToString("\n"), process.text(R.id.txt_steps))

        // The two advances total 9_996, and the result screen is expected by then.
        advance(perFolder)
        assertTrue(process.screen() is ResultFragment)
        assertEquals(app.getString(R.string.result_screen_scan_done), process.text(R.id.txt_title))
    }

    @Test
    fun `cache clean deletes the launcher apps' folders, never a game's, and shows the MB released`() {
        grantStorage()
        install("com.a")
        install("com.b")
        install("com.game", game = true)
        cacheFolder("com.a", 2_000_000)
        cacheFolder("com.b", 1_000_000)
        // The game's folder is the largest, so leaving it untouched shows up both on disk and in
        // the released total.
        cacheFolder("com.game", 5_000_000)
        val process = process(ProcessType.CACHE)
        advance(10_000)
        assertFalse(File(root, "com.a").exists())
        assertFalse(File(root, "com.b").exists())
        // cacheFolder leaves a cache/data file under the package folder, and this checks that it
        // still exists.
        assertTrue(File(root, "com.game/cache/data").exists())
        // The deleted folders held 2_000_000 + 1_000_000 bytes, shown as 3 MB. The game's
        // 5_000_000 bytes are not counted.
        assertEquals("3 MB released", process.text(R.id.txt_secondary))
    }

    @Test
    fun `RAM clean stops each launcher app's background processes over ten seconds`() {
        grantStorage()
        install("com.a")
        install("com.b")
        val activityManager = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // 1 GiB free of 4 GiB in total.
        activityManager.setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 1L shl 30; totalMem = 4L shl 30 })
        val process = process(ProcessType.RAM)
        // 4.096 matches totalMem, 4 × 2^30 bytes, taken as 4096 units of 2^20 and divided by 1000.
        assertEquals(String.format(app.getString(R.string.process_details_description), 4.096f), process.text(R.id.txt_secondary))
        // 6_667 is two thirds of 10_000. Both apps are already stopped and progress reads 2 × 100
        // / 3 = 66%, so the run has three steps. The third step, ending at 10_000, stops the app's
        // own package.
        advance(6_667)
        assertEquals("com.b", activityManager.backgroundPackage)
        assertEquals("com.a\ncom.b", process.text(R.id.txt_steps))
        assertEquals("66%", process.text(R.id.txt_progress))
        advance(3_333)
        assertEquals(app.packageName, activityManager.backgroundPackage)
        // Here the RAM result reads result_no_ram, the text the last test expects from
        // gotoResult(0).
        assertEquals(app.getString(R.string.result_no_ram), process.text(R.id.txt_secondary))
    }

    @Test
    fun `a blocked permission shows its explanation, the grant button opens the app's settings, and coming back runs the process once`() {
        // No grant and no rationale are set, so the permission counts as blocked. That shows the
        // blocked explanation, and the button sends the user to the app's details settings.
        val controller = launchProcess(ProcessType.CACHE)
        val process = controller.get()
        assertTrue(process.screen() is PermissionsFragment)
        assertEquals(app.getString(R.string.permissions_screen_fs_blocked_explanation), process.text(R.id.txt_explanation))
        process.findViewById<View>(R.id.btn_request_permission).performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        assertTrue(PermissionsSettingsWasShown(app).get())

        grantStorage()
        // Granting and then pausing and resuming the same activity must move it on to the running
        // process. The back-stack count is pinned at 3, so a change in how many entries the return
        // adds fails here.
        controller.pause().resume()
        assertTrue(process.screen() is ProcessFragment)
        assertEquals(3, process.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun `a permission not yet granted is explained and asked for, and cancel or back go to options`() {
        listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE).forEach {
            // With a rationale to show, the permission is not blocked, so the plain explanation
            // appears and the button asks in place. Only WRITE_EXTERNAL_STORAGE is requested.
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true)
        }
        val process = process(ProcessType.SCAN)
        assertEquals(app.getString(R.string.permissions_screen_fs_explanation), process.text(R.id.txt_explanation))
        process.findViewById<View>(R.id.btn_request_permission).performClick()
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(process).lastRequestedPermission.requestedPermissions.toList())

        process.findViewById<View>(R.id.txt_cancel).performClick()
        assertEquals(OptionsActivity::class.java.name, nextStarted())
        process.onBackPressed()
        assertEquals(OptionsActivity::class.java.name, nextStarted())
        // Back on the permission screen starts options but leaves this activity running.
        assertFalse(process.isFinishing)
    }

    @Test
    fun `back on the running process finishes the screen, also once the screen is recreated`() {
        grantStorage()
        // The activity is recreated before it is read, so back handling must hold on the rebuilt
        // fragment too. No activity is started, only a finish.
        val process = launchProcess(ProcessType.SCAN).recreate().get()
        assertTrue(process.screen() is ProcessFragment)
        process.onBackPressed()
        assertTrue(process.isFinishing)
        assertNull(nextStarted())
    }

    @Test
    fun `result shows icon, title and text with a toast, goes to options on done or back, and by itself after 3 s`() {
        grantStorage()
        val process = process(ProcessType.CACHE)
        // Jumps straight to the result with 12 MB, without running the process.
        process.gotoResult(12)
        ShadowLooper.idleMainLooper()
        assertEquals(R.drawable.xxx_cache_icon, shadowOf(process.findViewById<ImageView>(R.id.img_process).drawable).createdFromResId)
        assertEquals(app.getString(R.string.result_screen_cache_done), process.text(R.id.txt_title))
        assertEquals("12 MB released", process.text(R.id.txt_secondary))
        assertEquals("12 MB released", ShadowToast.getTextOfLatestToast())

        // At 2_900 nothing has started. The further 100 reaches 3_000, when options opens for
        // CACHE and this screen finishes.
        advance(2_900)
        assertNull(nextStarted())
        advance(100)
        val options = shadowOf(app).nextStartedActivity
        assertEquals(OptionsActivity::class.java.name, options.component!!.className)
        assertEquals(ProcessType.CACHE, options.getSerializableExtra("process_type"))
        assertTrue(process.isFinishing)

        val again = process(ProcessType.RAM)
        // A null MB count still gives a result screen whose done button and back both go to
        // options.
        again.gotoResult(null)
        ShadowLooper.idleMainLooper()
        again.findViewById<View>(R.id.img_done).performClick()
        assertEquals(OptionsActivity::class.java.name, nextStarted())
        again.onBackPressed()
        assertEquals(OptionsActivity::class.java.name, nextStarted())
    }

    @Test
    fun `result text per process, with and without MB released`() {
        // RAM and CACHE with 0 MB get their "nothing freed" texts. SCAN with 7 and RESCAN with 0
        // both read scan complete, so for scans the MB count does not change the text.
        val cases = listOf(
            Triple(ProcessType.RAM, 0L, R.string.result_no_ram),
            Triple(ProcessType.CACHE, 0L, R.string.result_no_cache),
            Triple(ProcessType.SCAN, 7L, R.string.result_scan_complited),
            Triple(ProcessType.RESCAN, 0L, R.string.result_scan_complited)
        )
        for ((type, mb, text) in cases) {
            val process = process(type)
            process.gotoResult(mb)
            ShadowLooper.idleMainLooper()
            assertEquals(app.getString(text), process.text(R.id.txt_secondary))
        }
        val ram = process(ProcessType.RAM)
        ram.gotoResult(5)
        ShadowLooper.idleMainLooper()
        assertEquals("5 MB released", ram.text(R.id.txt_secondary))
        assertEquals(app.getString(R.string.result_screen_ram_done), ram.text(R.id.txt_title))
    }
}

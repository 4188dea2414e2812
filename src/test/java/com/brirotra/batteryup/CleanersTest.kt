/*
 * Tests FsOperations scanning and cleaning per-package cache folders under a directory in
 * cacheDir, with two plain launcher apps and one game installed. Each run is an RxJava stream
 * observed with test() and driven by advance. Emissions carry the folder or package path, a
 * whole-number progress percent and running sizes in MB. The last test checks how
 * FileSystemAccessPermissions ranks the two storage permissions.
 */
package com.brirotra.batteryup

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import com.brirotra.batteryup.cleaners.FsOperations
import com.brirotra.batteryup.fs.FileSystemManager
import com.brirotra.batteryup.permissions.FileSystemAccessPermissions
import com.brirotra.batteryup.permissions.PermissionState
import com.brirotra.batteryup.permissions.RuntimePermissionsManager
import com.brirotra.batteryup.ram.AppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class CleanersTest : AppTest() {
    /**
     * Lazy so Robolectric has set up the app before the activity is built.
     */
    private val permissions by lazy { FileSystemAccessPermissions(RuntimePermissionsManager(Robolectric.buildActivity(Activity::class.java).get())) }
    private val fsOperations by lazy { FsOperations(1_000, FileSystemManager(app), AppManager(app), permissions) }
    /**
     * Root holding per-package folders, each with a cache subfolder made by cacheFolder.
     */
    private val dir by lazy { File(app.cacheDir, "external").apply { mkdirs() } }

    @Before
    fun apps() {
        // Each install adds a launcher entry; com.game is also marked with the game category.
        install("com.a")
        install("com.b")
        install("com.game", game = true)
    }

    @Test
    fun `scan sizes each folder in MB with running totals and percent`() {
        // 2,500,000 bytes comes out as 2.5, so a MB here is 1,000,000 bytes; com.b reaches 1.5
        // through its nested file, so sizes include subfolders.
        cacheFolder("com.a", 2_500_000, dir)
        cacheFolder("com.b", 1_000_000, dir).also { File(it, "cache/deep").mkdirs(); File(it, "cache/deep/more").writeBytes(ByteArray(500_000)) }
        cacheFolder("other", 0, dir)
        grantStorage()
        val scan = fsOperations.scan(dir).test()
        advance(1_000)
        val sizes = mapOf("com.a" to 2.5f, "com.b" to 1.5f, "other" to 0f)
        // One emission per folder, in listFiles order.
        val order = dir.listFiles()!!.map { it.name }
        assertEquals(order, scan.values().map { it.path })
        // Progress is the count done over three as a whole percent, rounded down: 33, 66, 100.
        assertEquals(listOf(33L, 66L, 100L), scan.values().map { it.progress })
        assertEquals(order.map { sizes.getValue(it) }, scan.values().map { it.currentSize })
        assertEquals(order.runningTotals(sizes), scan.values().map { it.totalSize })
        scan.assertComplete()
    }

    private fun List<String>.runningTotals(sizes: Map<String, Float>) = map { sizes.getValue(it) }.runningReduce(Float::plus)

    @Test
    fun `clean deletes the folders of launcher apps that are not games and totals what it released`() {
        // Of the four folders, only com.a and com.b belong to launcher apps that are not games.
        cacheFolder("com.a", 2_000_000, dir)
        cacheFolder("com.game", 1_000_000, dir)
        cacheFolder("other", 500_000, dir)
        cacheFolder("com.b", 1_000_000, dir)
        grantStorage()
        val order = dir.listFiles()!!.map { it.name }
        val clean = fsOperations.clean(dir).test()
        advance(1_000)
        assertFalse(File(dir, "com.a").exists())
        assertFalse(File(dir, "com.b").exists())
        assertTrue(File(dir, "com.game").exists())
        assertTrue(File(dir, "other").exists())
        assertEquals(order, clean.values().map { it.path })
        // Four folders give 25 per step.
        assertEquals(listOf(25L, 50L, 75L, 100L), clean.values().map { it.progress })
        val released = mapOf("com.a" to 2f, "com.b" to 1f, "com.game" to 0f, "other" to 0f)
        // Released totals run 2 for com.a, 1 for com.b and 0 for the game and the unknown folder,
        // summed in listing order.
        assertEquals(order.runningTotals(released), clean.values().map { it.released })
    }

    @Test
    fun `without access or without a root, scan and clean walk the app list and release nothing`() {
        cacheFolder("com.a", 2_000_000, dir)
        // Both run before storage is granted; the scan with a null root runs after the grant.
        val scan = fsOperations.scan(dir).test()
        val clean = fsOperations.clean(dir).test()
        grantStorage()
        val noRoot = fsOperations.scan(null).test()
        advance(1_000)
        // Without access or a root, the walk goes over the launcher apps instead: the three
        // installed ones and then the app itself.
        val apps = listOf("com.a", "com.b", "com.game", app.packageName)
        for (run in listOf(scan, noRoot)) {
            assertEquals(apps, run.values().map { it.path })
            assertEquals(listOf(25L, 50L, 75L, 100L), run.values().map { it.progress })
            assertEquals(listOf(0f, 0f, 0f, 0f), run.values().map { it.totalSize })
        }
        assertEquals(apps, clean.values().map { it.path })
        assertEquals(0f, clean.values().last().released)
        // Clean ran without access, so the folder is still there.
        assertTrue(File(dir, "com.a").exists())
    }

    @Test
    fun `storage access ranks blocked over not granted over granted`() {
        val packages = shadowOf(app.packageManager)
        // By these checks, a permission that is not granted and has no rationale reads BLOCKED,
        // and with a rationale it reads NOT_GRANTED.
        assertEquals(PermissionState.BLOCKED, permissions.getState())
        packages.setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        assertEquals(PermissionState.BLOCKED, permissions.getState())
        packages.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        // Both not granted but with a rationale gives NOT_GRANTED.
        assertEquals(PermissionState.NOT_GRANTED, permissions.getState())
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        assertEquals(PermissionState.NOT_GRANTED, permissions.getState())
        packages.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false)
        // Write losing its rationale makes the pair BLOCKED even though read is granted.
        assertEquals(PermissionState.BLOCKED, permissions.getState())
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        assertEquals(PermissionState.GRANTED, permissions.getState())
    }
}

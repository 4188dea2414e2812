/*
 * Runs one cleaning or scanning job for a process type, shows its progress, then hands off to the
 * result screen. onResume routes to the permissions screen unless access is granted or settings
 * were already shown. Otherwise it reuses or creates an RxJava Observable of ProcessProgress,
 * stored in the app-wide cache under a per-type key. It subscribes on the main thread and disposes
 * in onPause. Because the job is built with cache() on the IO scheduler, it keeps running after
 * that dispose, and a later subscriber gets every item replayed. A native ad is shown through a
 * second subscription with the same lifecycle.
 */
package com.brirotra.batteryup.screens.process

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brirotra.batteryup.App
import com.brirotra.batteryup.Config
import com.brirotra.batteryup.R
import com.brirotra.batteryup.ad.AdvNative
import com.brirotra.batteryup.ad.admob.AdNativeHelper
import com.brirotra.batteryup.ad.admob.NativeAdv
import com.brirotra.batteryup.analytic.Analytic
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.cleaners.FsOperations
import com.brirotra.batteryup.cleaners.Progress
import com.brirotra.batteryup.cleaners.RamCleaner
import com.brirotra.batteryup.fs.FileSystemManager
import com.brirotra.batteryup.permissions.FileSystemAccessPermissions
import com.brirotra.batteryup.permissions.PermissionsSettingsWasShown
import com.brirotra.batteryup.permissions.PermissionState
import com.brirotra.batteryup.permissions.RuntimePermissionsManager
import com.brirotra.batteryup.ram.AppManager
import com.brirotra.batteryup.screens.ProcessType
import com.brirotra.batteryup.screens.showNativeAdmob
import com.brirotra.batteryup.screens.showNativeStartapp
import com.brirotra.batteryup.utils.EMPTY_STRING
import com.budiyev.android.circularprogressbar.CircularProgressBar
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ProcessFragment : Fragment() {
    /**
     * Set only through instance(); a fragment created another way has null arguments and this cast
     * throws.
     */
    private val process by lazy { arguments?.getSerializable(ARG_PROCESS_TYPE) as ProcessType }

    private val runtimePermissionsManager by lazy { RuntimePermissionsManager(requireActivity()) }
    private val fileSystemAccessPermissions by lazy { FileSystemAccessPermissions(runtimePermissionsManager) }
    private val fsManager by lazy { FileSystemManager(requireContext()) }
    private val appManager by lazy { AppManager(requireContext()) }
    private val fsOperations by lazy { FsOperations(Config.FULL_OP_DELAY, fsManager, appManager, fileSystemAccessPermissions) }
    private val ramCleaner by lazy { RamCleaner(Config.FULL_OP_DELAY, appManager) }

    private val localRouter by lazy { requireActivity() as ProcessRouter }

    private val permissionsSettingsWasShown by lazy { PermissionsSettingsWasShown(requireContext()) }

    private val analytic by lazy { App.instance.analytic }

    /**
     * App-wide store of running process Observables, read when the fragment is constructed;
     * because it outlives the fragment, a job can be reattached after the screen is recreated.
     */
    private val cache = App.instance.cache

    /**
     * Both disposables are released in onPause and replaced in the next onResume.
     */
    private var processDisposable: Disposable? = null
    private var advDisposable: Disposable? = null

    companion object {
        private const val ARG_PROCESS_TYPE = "process_type"
        private const val CACHE_RAM = "ram"
        private const val CACHE_MEM = "mem"
        private const val CACHE_SCAN = "scan"

        fun instance(process: ProcessType) = ProcessFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PROCESS_TYPE, process)
            }
        }
    }

    /**
     * Rolling window of the most recent step lines shown under the progress ring.
     */
    private val output: MutableList<String> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_process2, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.txt_progress).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.img_process_progress_back).visibility = View.VISIBLE
        view.findViewById<CircularProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.img_process_progress_front).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.txt_progress).text = "0%"
        view.findViewById<TextView>(R.id.txt_title).text = when (process) {
            ProcessType.RAM -> resources.getString(R.string.process_screen_ram_cleaning)
            ProcessType.CACHE -> resources.getString(R.string.process_screen_cache_cleaning)
            ProcessType.SCAN -> resources.getString(R.string.process_screen_scanning)
            ProcessType.RESCAN -> resources.getString(R.string.process_screen_scanning)
        }
        view.findViewById<CircularProgressBar>(R.id.progress_bar).setProgress(0f)
        view.findViewById<TextView>(R.id.txt_steps).text = EMPTY_STRING

        // For RAM the second value of getRamMb() is divided by 1000; the other types use
        // fsManager.getMem() unchanged.
        val totalGb = when (process) {
            ProcessType.RAM -> appManager.getRamMb().second / 1000
            ProcessType.CACHE -> fsManager.getMem()
            ProcessType.SCAN -> fsManager.getMem()
            ProcessType.RESCAN -> fsManager.getMem()
        }
        view.findViewById<TextView>(R.id.txt_secondary).text = String.format(resources.getString(R.string.process_details_description), totalGb)
    }

    override fun onStart() {
        super.onStart()

        analytic.track(ScreenEvent(Screen.PROCESS))
    }

    override fun onResume() {
        super.onResume()

        // Redirects only when access is missing and settings have not been shown; once the user
        // has been to settings, the process runs even without access.
        if (PermissionState.GRANTED != fileSystemAccessPermissions.getState() && !permissionsSettingsWasShown.get()) {
            localRouter.gotoPermissions()
        } else {
            // Cleared because the cached Observable replays every earlier step, and the window is
            // rebuilt from that replay.
            output.clear()
            // SCAN and RESCAN share a key, so a rescan attaches to a scan that is still cached.
            val cacheKey = when (process) {
                ProcessType.RAM -> CACHE_RAM
                ProcessType.CACHE -> CACHE_MEM
                ProcessType.SCAN -> CACHE_SCAN
                ProcessType.RESCAN -> CACHE_SCAN
            }
            // Resume an already running process if it is cached, otherwise start a new one
            val observable = if (cache.contains(cacheKey)) {
                cache[cacheKey]!!
            } else {
                // A new job first drops all other cached entries, so the cache then holds only
                // this type's Observable.
                cache.clear()
                startNewProcess()
            }
            // Written back in both branches, so a pause before completion lets the next onResume
            // find the same job.
            cache[cacheKey] = observable

            processDisposable = observable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    cache[cacheKey] = null
                }
                .subscribe {
                    // The first item with progress of 100 or more ends the screen; its released
                    // value goes to the result as a Long, or null for scans.
                    if (it.isDone) {
                        localRouter.gotoResult(it.released?.toLong())
                    } else {
                        handleProgress(it)
                    }
                }

            // Only an AdNativeHelper exposes nativeAdv here; any other helper leaves the ad area
            // unchanged.
            if (App.instance.adNativeHelpers[AdvNative.MAIN] is AdNativeHelper) {
                advDisposable = App.instance.adNativeHelpers[AdvNative.MAIN]?.run {
                    this.nativeAdv?.observeOn(AndroidSchedulers.mainThread())?.subscribe { adv ->
                        requireView().apply {
                            // Every ad container is reset first, so each emission shows only the
                            // container that matches its type.
                            findViewById<View>(R.id.native_admob_separator).visibility = View.VISIBLE
                            findViewById<UnifiedNativeAdView>(R.id.native_admob_container).visibility = View.GONE
                            findViewById<FrameLayout>(R.id.native_startapp_container).visibility = View.GONE

                            when (adv) {
                                is NativeAdv.Admob -> {
                                    findViewById<UnifiedNativeAdView>(R.id.native_admob_container).visibility = View.VISIBLE
                                    showNativeAdmob(adv.adv, findViewById(R.id.native_admob_container))
                                }
                                is NativeAdv.Startapp -> {
                                    findViewById<FrameLayout>(R.id.native_startapp_container).visibility = View.VISIBLE
                                    showNativeStartapp(adv.adv, findViewById<FrameLayout>(R.id.native_startapp_container))
                                }
                            }
                            // Called on the helper, since this runs inside its run scope, after
                            // each ad is shown.
                            reload(requireActivity())
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops only this subscription; the job itself continues because of cache() and is picked
        // up again in onResume.
        processDisposable?.dispose()
        advDisposable?.dispose()
    }

    /**
     * Logs ProcessStarted only for a new job, not when a cached one is reattached.
     */
    private fun startNewProcess(): Observable<ProcessProgress> {
        analytic.track(UserEvent.ProcessStarted)

        return when (process) {
            ProcessType.RAM -> {
                ramCleaner.clean()
                    .map { it.toProcProgress() }
            }
            ProcessType.CACHE -> {
                fsOperations.clean(fsManager.getRootCache())
                    .map { it.toProcProgress() }
            }
            ProcessType.SCAN -> {
                fsOperations.scan(fsManager.getRootCache())
                    .map { it.toProcProgress() }
            }
            ProcessType.RESCAN -> {
                fsOperations.scan(fsManager.getRootCache())
                    .map { it.toProcProgress() }
            }
        }
            .subscribeOn(Schedulers.io())
            .cache()
    }

    private fun handleProgress(processProgress: ProcessProgress) {
        with(output) {
            add(processProgress.output)
            // Keeps at most five lines: the sixth add drops the oldest, so steps 1 to 6 leave
            // steps 2 to 6 on screen.
            if (size > 5) {
                removeAt(0)
            }
            requireView().findViewById<TextView>(R.id.txt_steps).text = this.joinToString("\n")
        }
        requireView().findViewById<CircularProgressBar>(R.id.progress_bar).setProgress(processProgress.progress.toFloat())
        requireView().findViewById<TextView>(R.id.txt_progress).text = "${processProgress.progress}%"
    }
}

/**
 * Scan steps carry no released amount, so a scan result gets null.
 */
private fun Progress.FsScanProgress.toProcProgress() =
    ProcessProgress(
        progress, path, null
    )

/**
 * RAM steps show app as their output line and pass on the released amount.
 */
private fun Progress.RamCleanProgress.toProcProgress() =
    ProcessProgress(
        progress, app, released
    )

private fun Progress.FsCleanProgress.toProcProgress() =
    ProcessProgress(
        progress, path, released
    )

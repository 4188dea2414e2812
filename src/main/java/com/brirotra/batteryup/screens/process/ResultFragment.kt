/*
 * Shows the outcome of a finished process: the fragment arguments hold the process type and a
 * megabyte count, and these choose the icon, title and message. The message is also shown as a
 * toast. While the screen is resumed, a three-second timer leaves for the options screen and then
 * shows an interstitial ad. Tapping the done image or pressing back leaves at once and cancels
 * that timer. Pausing disposes the timer, and resuming starts a fresh one with the full delay.
 */
package com.brirotra.batteryup.screens.process

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brirotra.batteryup.App
import com.brirotra.batteryup.GlobalRouter
import com.brirotra.batteryup.R
import com.brirotra.batteryup.ad.AdHelper
import com.brirotra.batteryup.ad.AdvInterstitial
import com.brirotra.batteryup.analytic.Analytic
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.screens.ProcessType
import com.brirotra.batteryup.utils.BackDelegate
import com.brirotra.batteryup.utils.ToastHelper
import com.brirotra.batteryup.utils.getNullableLong
import com.brirotra.batteryup.utils.putNullableLong
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

class ResultFragment: Fragment(), BackDelegate {

    companion object{

        private val ARG_PROCESS_TYPE="process_type"
        private val ARG_MB_RELEASED="mb_released"

        /**
         * Builds the fragment with its arguments. A null count is written through putNullableLong,
         * and the lazy mbReleased later reads a missing value as 0.
         */
        fun instance(process: ProcessType, mbReleased: Long?):ResultFragment{
            val fragment=ResultFragment()
            val args=Bundle().also {
                it.putSerializable(ARG_PROCESS_TYPE, process)
                it.putNullableLong(ARG_MB_RELEASED, mbReleased)
            }
            fragment.arguments=args
            return fragment
        }
    }

    /**
     * Read once, on first access. The non-null cast expects the fragment to have been built
     * through instance, and a missing argument makes the cast throw.
     */
    private val process by lazy { arguments?.getSerializable(ARG_PROCESS_TYPE) as ProcessType}
    /**
     * A null or absent count becomes 0, which getResultText treats as nothing released.
     */
    private val mbReleased by lazy { arguments?.getNullableLong(ARG_MB_RELEASED) ?: 0 }

    private val globalRouter by lazy { GlobalRouter(requireActivity()) }
    private val analytic: Analytic by lazy { App.instance.analytic }
    private val toastHelper by lazy { ToastHelper(requireContext()) }
    private val adHelperOther: AdHelper by lazy { App.instance.getAdvInterHelper(requireActivity(), AdvInterstitial.OTHER) }
    /**
     * Pending auto-leave timer. It is disposed before each restart and on each exit path, so it
     * cannot navigate again after the user has already left.
     */
    private var delayDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_process1, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.img_done).setOnClickListener {
            analytic.track(UserEvent.ResultClicked)
            delayDisposable?.dispose()
            gotoOptions()
        }

        requireView().findViewById<ImageView>(R.id.img_done).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.txt_progress_100).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.txt_secondary).visibility=View.VISIBLE


        // The when is exhaustive over the enum, and SCAN and RESCAN share the scan icon.
        val processIcon = when (process) {
            ProcessType.RAM -> R.drawable.xxx_ram_icon
            ProcessType.CACHE -> R.drawable.xxx_cache_icon
            ProcessType.SCAN -> R.drawable.xxx_scan_icon
            ProcessType.RESCAN-> R.drawable.xxx_scan_icon
        }

        requireView().findViewById<ImageView>(R.id.img_process).setImageResource(processIcon)
        requireView().findViewById<ImageView>(R.id.img_process_done).visibility = View.VISIBLE

        val resultText=getResultText()
        requireView().findViewById<TextView>(R.id.txt_secondary).text = resultText
        toastHelper.show(resultText)
        requireView().findViewById<TextView>(R.id.txt_title).text =  when(process){
            ProcessType.RAM-> resources.getString(R.string.result_screen_ram_done)
            ProcessType.CACHE-> resources.getString(R.string.result_screen_cache_done)
            ProcessType.SCAN-> resources.getString(R.string.result_screen_scan_done)
            ProcessType.RESCAN-> resources.getString(R.string.result_screen_scan_done)
        }


    }

    /**
     * For example, a count of 0 with RAM gives the no-RAM text, and 150 with CACHE formats
     * result_mb_released with 150. SCAN and RESCAN always give the scan-completed text, whatever
     * the count.
     */
    fun getResultText():String{
        return if (0L==mbReleased){
            when(process){
                ProcessType.RAM-> getString(R.string.result_no_ram)
                ProcessType.CACHE-> getString(R.string.result_no_cache)
                ProcessType.SCAN -> getString(R.string.result_scan_complited)
                ProcessType.RESCAN -> getString(R.string.result_scan_complited)
            }

        } else {
            when(process){
                ProcessType.RAM-> String.format(getString(R.string.result_mb_released), mbReleased)
                ProcessType.CACHE -> String.format(getString(R.string.result_mb_released), mbReleased)
                ProcessType.SCAN -> getString(R.string.result_scan_complited)
                ProcessType.RESCAN -> getString(R.string.result_scan_complited)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        analytic.track(ScreenEvent(Screen.RESULT))
    }

    /**
     * Always consumes the back press by returning true. It goes to options in place of the default
     * back behaviour.
     */
    override fun onBack(): Boolean {
        delayDisposable?.dispose()
        gotoOptions()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Disposes any earlier timer, so repeated resumes never leave two timers running.
        delayDisposable?.dispose()
        // Leave the result screen automatically after a short delay
        delayDisposable = Completable.timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    // Runs on the main thread because of observeOn, not on the scheduler
                    // Completable.timer emits on. Navigation happens first, and the interstitial
                    // is requested afterwards.
                    analytic.track(UserEvent.ResultDelay)
                    gotoOptions()
                    adHelperOther.showInterstitial()
                })
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while the screen is paused. onResume restarts it from the full three
        // seconds.
        delayDisposable?.dispose()
    }

    /**
     * Every exit path ends here: the done tap, back and the timer. It calls finish on the router
     * before opening options for the same process type.
     */
    private fun gotoOptions() {
        globalRouter.finish()
        globalRouter.gotoOptions(process)
    }

}

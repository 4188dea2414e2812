/*
 * Shows the file-access permission prompt in the process flow. On each resume it decides whether
 * to move on to the process, explain a refusal, or explain a blocked state. A button click reads
 * the current permission state and then finishes, asks for the runtime permission, or records that
 * settings were shown and opens the app settings. The state is read again in onResume when the
 * user returns. The permissionRequested flag links a click to the next onResume and onStop.
 * Outcomes are tracked only after a request, and leaving is tracked only when no request is
 * pending.
 */
package com.brirotra.batteryup.screens.process

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.brirotra.batteryup.App
import com.brirotra.batteryup.GlobalRouter
import com.brirotra.batteryup.R
import com.brirotra.batteryup.analytic.Analytic
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.permissions.FileSystemAccessPermissions
import com.brirotra.batteryup.permissions.PermissionsSettingsWasShown
import com.brirotra.batteryup.permissions.PermissionState
import com.brirotra.batteryup.permissions.RuntimePermissionsManager
import com.brirotra.batteryup.screens.ProcessType
import com.brirotra.batteryup.utils.BackDelegate

class PermissionsFragment : Fragment(), BackDelegate {

    companion object {
        fun instance() = PermissionsFragment()
    }


    /**
     * Requires the hosting activity to implement ProcessRouter; the cast throws if this fragment
     * is placed in any other activity.
     */
    private val localRouter: ProcessRouter by lazy { requireActivity() as ProcessRouter }
    private val globalRouter by lazy { GlobalRouter(requireActivity()) }

    private val runtimePermissionsManager by lazy {
        RuntimePermissionsManager(requireActivity())
    }
    private val fileSystemAccessPermissions: FileSystemAccessPermissions by lazy {
        FileSystemAccessPermissions(runtimePermissionsManager)
    }
    /**
     * Flag set just before app settings are opened and read back in onResume to decide whether to
     * go straight to the process.
     */
    private val permissionsSettingsWasShown: PermissionsSettingsWasShown by lazy {
        PermissionsSettingsWasShown(requireActivity().applicationContext)
    }

    private val analytic: Analytic by lazy {
        App.instance.analytic
    }

    /**
     * True from a grant or settings click until the end of the next onResume, so the outcome there
     * is logged as a response to that click.
     */
    private var permissionRequested: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.activity_permissions,
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.btn_request_permission).setOnClickListener {
            handlePermissionsRequest()
        }
        // Cancel and back both leave this flow for the scan options screen.
        requireView().findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
            globalRouter.gotoOptions(ProcessType.SCAN)
        }
    }

    /**
     * Returning true tells ProcessActivity.handleBack that the press was consumed, so its fragment
     * back stack is not popped.
     */
    override fun onBack(): Boolean {
        globalRouter.gotoOptions(ProcessType.SCAN)
        return true
    }

    override fun onStart() {
        super.onStart()
        analytic.track(ScreenEvent(Screen.PERMISSIONS))
    }

    override fun onResume() {
        super.onResume()

        // Set when the user was sent to app settings. The when below still runs after this
        // navigation, to track the outcome, but does not navigate a second time.
        val settingsWasShown = permissionsSettingsWasShown.get()
        if (settingsWasShown) {
            localRouter.gotoProcess()
        }

        // The state is read again on every resume, so this covers both the first display and the
        // return from the permission dialog or settings. Example: after a denied dialog the state
        // is NOT_GRANTED, so PermissionNotGranted is tracked and the explanation text is shown.
        when (fileSystemAccessPermissions.getState()) {
            PermissionState.GRANTED -> {
                if (permissionRequested) {
                    analytic.track(UserEvent.PermissionGranted)
                }
                // Skips a second gotoProcess when the settings branch above has already navigated.
                if (!settingsWasShown) localRouter.gotoProcess()
            }
            PermissionState.NOT_GRANTED -> {
                if (permissionRequested) {
                    analytic.track(UserEvent.PermissionNotGranted)
                }
                showExplanation()
            }
            PermissionState.BLOCKED -> {
                if (permissionRequested) {
                    analytic.track(UserEvent.PermissionBlocked)
                }
                showBlockedExplanation()
            }
        }
        // Cleared after the outcome is logged, so a later resume without a new click tracks no
        // outcome.
        permissionRequested = false
    }

    private fun handlePermissionsRequest() {
        when (fileSystemAccessPermissions.getState()) {
            PermissionState.GRANTED -> {
                // Already granted, so the button hands off to globalRouter.finish() instead of
                // requesting again.
                globalRouter.finish()
            }
            PermissionState.NOT_GRANTED -> {
                permissionRequested = true
                analytic.track(UserEvent.GrantClicked)
                // No result callback is handled here; the outcome is picked up by reading the
                // state in the following onResume.
                fileSystemAccessPermissions.request()
            }
            PermissionState.BLOCKED -> {
                permissionRequested = true
                analytic.track(UserEvent.SettingsClicked)
                // Set before leaving the app. On return, onResume routes to the process, and
                // ProcessFragment.onResume does not send the user back here even if access is
                // still missing.
                permissionsSettingsWasShown.set(true)
                globalRouter.openAppSettings()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // A pending request means the stop came from the permission request or the settings
        // screen, so only other stops are logged as leaving.
        if (!permissionRequested) {
            analytic.track(UserEvent.LeftTheApp)
        }
    }

    private fun showExplanation() {
        requireView().findViewById<TextView>(R.id.txt_explanation)
            .setText(
                resources.getString(
                    R.string.permissions_screen_fs_explanation
                )
            )
    }

    private fun showBlockedExplanation() {
        requireView().findViewById<TextView>(R.id.txt_explanation)
            .setText(
                resources.getString(
                    R.string.permissions_screen_fs_blocked_explanation
                )
            )
    }

}

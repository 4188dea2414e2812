/*
 * Start screen that asks once for file system access and offers a scan button and a policy link.
 * On the first onStart where access is not granted, it sets permissionRequested and issues the
 * request. On every later onStart it only logs whether access is granted, not granted or blocked.
 * The scan button finishes this screen and opens the SCAN process, and the policy text opens the
 * policy link through GlobalRouter.
 */
package com.brirotra.batteryup.screens

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brirotra.batteryup.App
import com.brirotra.batteryup.GlobalRouter
import com.brirotra.batteryup.R
import com.brirotra.batteryup.analytic.Analytic
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.permissions.FileSystemAccessPermissions
import com.brirotra.batteryup.permissions.PermissionState
import com.brirotra.batteryup.permissions.RuntimePermissionsManager
import io.reactivex.disposables.Disposable

class StartActivity : AppCompatActivity() {

  private var delayDisposable: Disposable? = null
  private val runtimePermissionsManager by lazy { RuntimePermissionsManager(this) }
  private val fileSystemAccessPermissions by lazy {
    FileSystemAccessPermissions(runtimePermissionsManager)
  }
  /**
   * This is a plain field that is not saved in the Bundle, so a recreated activity may request
   * again.
   */
  private var permissionRequested = false
  private val globalRouter: GlobalRouter by lazy { GlobalRouter(this) }
  private val analytic: Analytic by lazy { App.instance.analytic }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    findViewById<View>(R.id.btn_start).setOnClickListener {
      analytic.track(UserEvent.ScanForJunkClicked)
      globalRouter.finish()
      globalRouter.gotoProcess(ProcessType.SCAN)
    }

    findViewById<View>(R.id.txt_link).setOnClickListener {
      analytic.track(UserEvent.PolicyClicked)
      globalRouter.openPolicyLink()
    }
  }

  override fun onStart() {
    super.onStart()
    analytic.track(ScreenEvent(Screen.START))
    delayDisposable?.dispose()

    // Once a request has been made, every later onStart logs the current state, and this instance
    // never reissues the request.
    if (permissionRequested) {
      when (fileSystemAccessPermissions.getState()) {
        PermissionState.GRANTED -> {

          analytic.track(UserEvent.PermissionGranted)
        }
        PermissionState.NOT_GRANTED -> analytic.track(UserEvent.PermissionNotGranted)
        PermissionState.BLOCKED -> analytic.track(UserEvent.PermissionBlocked)
      }

    } else {
      // If access is already granted on the first start, nothing is requested or logged.
      if (fileSystemAccessPermissions.getState() != PermissionState.GRANTED) {
        permissionRequested = true
        fileSystemAccessPermissions.request()
      }

    }

  }

  override fun onStop() {
    super.onStop()
    delayDisposable?.dispose()
  }

}

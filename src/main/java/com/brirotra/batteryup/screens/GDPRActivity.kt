/*
 * Consent screen whose accept button and policy link are wired in onCreate, while its screen event
 * is tracked in onStart, so each return to the screen counts again.
 */
package com.brirotra.batteryup.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brirotra.batteryup.App
import com.brirotra.batteryup.GlobalRouter
import com.brirotra.batteryup.R
import com.brirotra.batteryup.analytic.AnalyticImpl
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.gdpr.GDPRAccepted

/**
 * Asks for consent to analytics and ads. Accepting stores it, turns analytics on and goes on to
 * the start screen.
 */
class GDPRActivity : AppCompatActivity() {

  companion object {
    fun intent(context: Context): Intent {
      return Intent(context, GDPRActivity::class.java)
    }
  }

  /**
   * Built lazily on first use, after the activity has a context.
   */
  private val globalRouter: GlobalRouter by lazy { GlobalRouter(this) }
  private val analytic: AnalyticImpl by lazy { App.instance.analytic }
  private val gdprAccepted: GDPRAccepted by lazy { GDPRAccepted(applicationContext) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_gdpr)

    // Consent is stored before analytics is switched on, and the screen finishes itself, so going
    // back from the start screen does not return here.
    findViewById<View>(R.id.btn_accept).setOnClickListener {
      gdprAccepted.set(true)
      analytic.enabled = true
      globalRouter.finish()
      globalRouter.gotoStart()
    }

    // Tracked whatever the consent state; AnalyticImpl drops the event while analytics is
    // disabled.
    findViewById<View>(R.id.txt_link).setOnClickListener {
      analytic.track(UserEvent.PolicyClicked)
      globalRouter.openPolicyLink()
    }
  }

  override fun onStart() {
    super.onStart()
    analytic.track(ScreenEvent(Screen.GDPR))
  }
}

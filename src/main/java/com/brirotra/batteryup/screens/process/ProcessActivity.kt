/*
 * Hosts the process flow in one fragment container and implements ProcessRouter so its fragments
 * can switch between the progress, result and permission screens. Every navigation replaces the
 * current fragment and adds the transaction to the back stack. Back presses go to the shown
 * fragment first through BackDelegate, and the activity finishes when at most one entry remains.
 * The process type arrives as a serializable intent extra and is passed to the screens that need
 * it.
 */
package com.brirotra.batteryup.screens.process

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.brirotra.batteryup.R
import com.brirotra.batteryup.screens.ProcessType
import com.brirotra.batteryup.utils.BackDelegate

class ProcessActivity :
    AppCompatActivity(),
    ProcessRouter {

    companion object {
        private const val ARG_PROCESS_TYPE = "process_type"

        /**
         * Build the launch intent here: the process property reads this extra with a non-null
         * assertion, so starting the activity without it crashes on the first navigation.
         */
        fun intent(context: Context, type: ProcessType) =
            Intent(context, ProcessActivity::class.java).apply {
                putExtra(ARG_PROCESS_TYPE, type)
            }
    }

    private val process: ProcessType by lazy {
        intent.extras!!.getSerializable(ARG_PROCESS_TYPE) as ProcessType
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_process)
        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) gotoProcess()
    }

    override fun gotoProcess() {
        replaceFragment(ProcessFragment.instance(process), true)
    }

    override fun gotoResult(mbReleased: Long?) {
        replaceFragment(ResultFragment.instance(process, mbReleased), true)
    }

    override fun gotoPermissions() {
        replaceFragment(PermissionsFragment.instance(), true)
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun back() {
        handleBack()
    }

    private fun handleBack() {
        // Takes the first fragment the manager lists as the one to ask about back handling.
        val currFragment = supportFragmentManager.fragments.firstOrNull()
        if (currFragment is BackDelegate && currFragment.onBack()) return

        // With one entry left, popping would empty the container, so the activity finishes
        // instead. Example: process then result gives two entries; back from result pops to
        // process, and back again finishes.
        if (supportFragmentManager.backStackEntryCount <= 1) finish() else super.onBackPressed()
    }

    private fun addFragment(fragment: Fragment, clearBackStack: Boolean) {
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, fragment, null)
            .addToBackStack(null)
            .commit()
    }

    private fun replaceFragment(fragment: Fragment, clearBackStack: Boolean) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, null)
            .addToBackStack(null)
            .commit()
    }

}

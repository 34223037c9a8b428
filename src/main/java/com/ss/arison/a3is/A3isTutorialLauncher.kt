package com.ss.arison.a3is

import com.ss.berris.home.Home
import com.ss.berris.popup.ConsoleStylePage
import com.ss.berris.popup.KeyboardStylePage
import com.ss.berris.popup.ResultStylePage
import com.ss.berris.popup.TextAppearanceTutorialDialog
import com.ss.berris.popup.TutorialDialog
import com.ss.berris.popup.WidgetTutorialDialog
import com.ss.common.callback.DialogCallback

/**
 * Until the tutorial is finished, each start is followed by its steps, one after another.
 */
abstract class A3isTutorialLauncher : Home() {

    override fun startWithAnimation(then: () -> Unit) {
        super.startWithAnimation {
            then()
            if (configurations.getString(KEY_TUTORIAL_FINISHED, null) == null) showTutorialStep(0)
        }
    }

    /**
     * The next step follows a step's result or skip; the first step's "skip all" dismisses it
     * without one, which ends the tutorial.
     */
    private fun showTutorialStep(step: Int) {
        var reported = false
        val onDismissed = DialogCallback { if (!reported) onTutorialFinished() }
        val page: TutorialDialog = when (step) {
            0 -> WidgetTutorialDialog(this, true, onDismissed)
            1 -> ConsoleStylePage(this, true, onDismissed)
            2 -> TextAppearanceTutorialDialog(this, true, onDismissed)
            3 -> ResultStylePage(this, true, onDismissed)
            4 -> KeyboardStylePage(this, true, onDismissed)
            else -> return onTutorialFinished()
        }
        page.showWithCallback(step == 0) { _, _, _ ->
            reported = true
            page.dismissDialog()
            showTutorialStep(step + 1)
        }
    }

    open fun onTutorialFinished() = configurations.set(KEY_TUTORIAL_FINISHED, "true")

    companion object {
        private const val KEY_TUTORIAL_FINISHED = "tutorial_finished"
    }
}

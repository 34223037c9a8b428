/*
 * Offers six console-style previews in two columns and saves the chosen index to configs when
 * applied, then reports success with dispatchResult(true). onApplyClicked applies only when the
 * unlocked-items string contains "console"; otherwise the click goes to doNothingConfirm.
 * updateApplyButton posts a ConsoleStyleEvent with selectedIndex. postSelectedEvent instead posts
 * the style read from configs when the page was built.
 */
package com.ss.berris.popup

import android.app.Activity

import com.hacker.launcher.matrix2.R
import com.ss.arison.events.ConsoleStyleEvent
import com.ss.berris.impl.UnlockConfigs
import com.ss.common.callback.Callback
import com.ss.views.CodingTextView

import org.greenrobot.eventbus.EventBus

class ConsoleStylePage(activity: Activity, fullTutorial: Boolean, onFinished: Callback) : TutorialDialog(activity, TutorialAnalytics.getEventPrefix() + "_CS", false, fullTutorial, true, onFinished) {

    /**
     * Read once at construction, so an unlock made while the page is open does not change which
     * path onApplyClicked takes.
     */
    private val isConsoleUnlocked: Boolean = UnlockConfigs(activity).getUnlockedItems().contains("console")
    /**
     * Captured from configs at construction and never reassigned in this class.
     */
    private var consoleStyle = configs.getConsoleStyle()

    override fun getPreviewDrawables(): List<Int> {
        return listOf(R.drawable.preview_console_classic, R.drawable.preview_console_terminal, R.drawable.preview_console_none, R.drawable.preview_console_window, R.drawable.preview_console_frame1, R.drawable.preview_console_frame2)
    }

    override fun getColumnCount(): Int {
        return 2
    }

    override fun getStepNumber(): Int {
        return 2
    }

    override fun getSubtitleArrayId(): Int {
        return R.array.tutorial_2
    }

    override fun applySelection() {
        super.applySelection()
        applyConsoleStyle()
    }

    private fun applyConsoleStyle() {
        configs.setConsoleStyle(selectedIndex)
        notifySelectionChanged()
        dispatchResult(true)
    }

    override fun postSelectedEvent() {
        // Posts only when something is highlighted and it differs from the captured style, and the
        // event carries the captured style, not selectedIndex.
        if (selectedIndex != -1 && selectedIndex != consoleStyle) {
            EventBus.getDefault().post(ConsoleStyleEvent(consoleStyle))
        }
    }

    override fun onApplyClicked() {
        if (isConsoleUnlocked) {
            applySelection()
        } else {
            doNothingConfirm()
        }
    }

    override fun updateApplyButton() {
        val buttonCtv = findViewById<CodingTextView>(R.id.button_ctv)
        if (!isUnlocked() && !isConsoleUnlocked && buttonCtv != null) {
            // The button text changes only when neither the base unlock nor the console unlock
            // holds, but the preview event below is posted in every case.
            buttonCtv.typeText(context.getString(R.string.watch_ad_to_apply)) { }
        }
        EventBus.getDefault().post(ConsoleStyleEvent(selectedIndex))
    }
}

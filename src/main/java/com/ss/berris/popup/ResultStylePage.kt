/*
 * Lets the user pick one of four result-view layouts shown in four columns and saves the index to
 * configs on apply, then reports success with dispatchResult(true). onApplyClicked applies only
 * when the unlocked-items string contains "result"; otherwise the click goes to doNothingConfirm.
 * updateApplyButton posts a ResultViewEvent with the highlighted index. postSelectedEvent posts
 * the layout read at construction. In the full tutorial, the subtitle is hidden after the base
 * views are set up.
 */
package com.ss.berris.popup

import android.app.Activity
import android.view.View

import com.hacker.launcher.matrix2.R
import com.ss.arison.result.horizontal.ResultViewEvent
import com.ss.berris.impl.UnlockConfigs
import com.ss.common.callback.Callback
import com.ss.views.CodingTextView

import org.greenrobot.eventbus.EventBus

class ResultStylePage(activity: Activity, fullTutorial: Boolean, onFinished: Callback) : TutorialDialog(activity, TutorialAnalytics.getEventPrefix() + "_RS", true, fullTutorial, true, onFinished) {

    private val isResultUnlocked: Boolean = UnlockConfigs(activity).getUnlockedItems().contains("result")
    /**
     * Captured once at construction; postSelectedEvent always sends this value, whatever is
     * highlighted.
     */
    private var resultViewStyle = configs.getResultView()

    override fun getPreviewDrawables(): List<Int> {
        return listOf(R.drawable.results_1, R.drawable.results_2, R.drawable.results_3, R.drawable.results_4)
    }

    override fun getColumnCount(): Int {
        return 4
    }

    override fun getStepNumber(): Int {
        return 5
    }

    override fun getSubtitleArrayId(): Int {
        return R.array.tutorial_5
    }

    public override fun applySelection() {
        // Order is base apply, save the index, refresh the list, then report success.
        super.applySelection()
        configs.setResultView(selectedIndex)
        notifySelectionChanged()
        dispatchResult(true)
    }

    override fun postSelectedEvent() {
        EventBus.getDefault().post(ResultViewEvent(resultViewStyle))
    }

    override fun onApplyClicked() {
        if (isResultUnlocked) {
            applySelection()
        } else {
            doNothingConfirm()
        }
    }

    override fun setupViews() {
        super.setupViews()
        // Runs after super.setupViews(); the safe call leaves the layout unchanged if no subtitle
        // view is found.
        if (isFullTutorial()) {
            val subtitle = findViewById<View>(R.id.tutorial_subtitle)
            subtitle?.visibility = View.GONE
        }
    }

    override fun updateApplyButton() {
        if (!isUnlocked() && !isResultUnlocked) {
            val buttonCtv = findViewById<CodingTextView>(R.id.button_ctv)
            buttonCtv?.typeText(context.getString(R.string.watch_ad_to_apply)) { }
        }
        // Posted whether or not the page is locked, so the preview follows the highlight even when
        // applying is blocked.
        EventBus.getDefault().post(ResultViewEvent(selectedIndex))
    }
}

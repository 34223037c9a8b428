/*
 * Runs the console widget step of the tutorial: the user picks among nine widget previews, sees
 * each pick previewed and applies the chosen widget id. A tap posts a ConsoleWidgetChangedEvent
 * for the preview and sets unlocked from premium status or the unlocked items list. Apply then
 * goes straight to onRewarded when unlocked, or through watchAd otherwise. onRewarded shows a wait
 * label and schedules applyWidget, which stores the id, closes the dialog and reports an applied
 * result.
 */
package com.ss.berris.popup

import android.app.Activity
import android.os.Handler
import com.hacker.launcher.matrix2.R
import com.ss.arison.event.ConsoleWidgetChangedEvent
import com.ss.berris.impl.UnlockConfigs
import com.ss.berris.store.GoPremiumDialog
import com.ss.common.callback.DialogCallback
import com.ss.views.CodingTextView
import config.ConfigKeys
import org.greenrobot.eventbus.EventBus

class WidgetTutorialDialog(activity: Activity, fullTutorial: Boolean, callback: DialogCallback?):
    TutorialDialog(activity, "${TutorialAnalytics.getSource()}_PL", false, fullTutorial, true, callback) {

    /**
     * This list runs parallel to widgetIds: preview i applies widget id widgetIds[i], e.g. index 1
     * applies id 2. Both lists must keep the same length.
     */
    private val itemsIds = arrayListOf(
        R.drawable.c_widget_coding,
        R.drawable.c_widget_matrix,
        R.drawable.c_widget_map,
        R.drawable.c_widget_notification,
        R.drawable.c_widget_ironman,
        R.drawable.c_widget_ironman2,
        R.drawable.world_map1,
        R.drawable.world_map2,
        R.drawable.world_map4
    )
    private val widgetIds = arrayListOf(0, 2, 3, 4, 5, 7, 8, 9, 10)

    override fun getPreviewDrawables(): List<Int> = itemsIds

    override fun getColumnCount(): Int = 3

    override fun getStepNumber(): Int = 1

    override fun getSubtitleArrayId(): Int = R.array.tutorial_1

    private var unlocked = false
    /**
     * Captured at construction, before any preview, so postSelectedEvent can restore it.
     */
    private var initialWidgetId = configs.consoleWidgetId
    private val unlockedItems = UnlockConfigs(activity).getUnlockedItems()

    private fun applyWidget() {
        val widgetId = widgetIds[selectedIndex]
        configs.consoleWidgetId = widgetId

        dismissDialog()
        dispatchResult(true)

        // After applying, a premium offer appears only when remote config enables it and it has
        // been shown fewer times than the remote limit.
        if (remoteConfig.getBoolean(ConfigKeys.keyFreePremiumEnabled())
            && configs.getDisplayedTime("free_premium_v2") < remoteConfig
                .getInt(ConfigKeys.keyFreePremiumLimit())
        ) {
            GoPremiumDialog(context, "widget").show()
        }
    }

    override fun onRewarded() {
        super.onRewarded()

        (findView(R.id.button_ctv) as CodingTextView?)?.apply {
            setCodingText(this@WidgetTutorialDialog.context.getString(R.string.please_wait)) {
                // applyWidget runs 200 ms after the label's callback fires.
                Handler().postDelayed({ applyWidget() }, 200)
            }
        }
    }
    override fun postSelectedEvent() {
        EventBus.getDefault().post(ConsoleWidgetChangedEvent(initialWidgetId));
    }

    override fun onApplyClicked() {
        if (unlocked) {
            onRewarded()
        } else {
            watchAd()
        }
    }

    override fun updateApplyButton() {
        var apply: CodingTextView? = findView(R.id.button_ctv) as CodingTextView?

        val id = widgetIds[selectedIndex]
        if (isPremium() || unlockedItems.contains("widget$id")){
            unlocked = true
            apply?.setCodingText( context.getString(R.string.apply),
                { }
            )
        }else {
            unlocked = false
            apply?.setCodingText( context.getString(R.string.watch_ad_to_apply),
                { }
            )
        }

        // Posted on every tap so the chosen widget is previewed before it is applied.
        EventBus.getDefault().post(ConsoleWidgetChangedEvent(id));
    }
}

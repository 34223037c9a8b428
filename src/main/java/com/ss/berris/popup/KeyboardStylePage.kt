/*
 * Offers six keyboard-style previews in two columns and, when applied, stores the chosen index in
 * configs, plus a white text color for index 3. updateApplyButton and postSelectedEvent each send
 * a KeyboardColorEvent and then a KeyboardStyleEvent, so the color is posted before the style. A
 * style of 3 always pairs with white, and any other style pairs with the button color read once at
 * construction. onApplyClicked applies only when the unlocked-items string contains "keyboard";
 * otherwise the click goes to doNothingConfirm.
 */
package com.ss.berris.popup

import android.app.Activity
import android.graphics.Color

import com.hacker.launcher.matrix2.R
import com.ss.aris.KeyboardConfig
import com.ss.berris.configs.events.KeyboardColorEvent
import com.ss.berris.configs.events.KeyboardStyleEvent
import com.ss.berris.impl.UnlockConfigs
import com.ss.common.callback.Callback
import com.ss.views.CodingTextView

import org.greenrobot.eventbus.EventBus

class KeyboardStylePage(activity: Activity, fullTutorial: Boolean, onFinished: Callback) : TutorialDialog(activity, TutorialAnalytics.getEventPrefix() + "_KB", true, fullTutorial, false, onFinished) {

    private val isKeyboardUnlocked: Boolean = UnlockConfigs(activity).getUnlockedItems().contains("keyboard")
    private val keyboardConfig = KeyboardConfig()
    /**
     * Read once from configs, with keyboardConfig's button color passed as the argument, so a
     * color changed while the page is open is not picked up here.
     */
    private var keyboardButtonColor = configs.getKeyboardButtonColor(keyboardConfig.getButtonColor())

    override fun getPreviewDrawables(): List<Int> {
        return listOf(R.drawable.preview_keyboard_rect, R.drawable.preview_keyboard_line, R.drawable.preview_keyboard_none, R.drawable.preview_keyboard_solid, R.drawable.preview_keyboard_rect2, R.drawable.preview_keyboard_oval)
    }

    override fun getColumnCount(): Int {
        return 2
    }

    override fun getStepNumber(): Int {
        return 6
    }

    override fun getSubtitleArrayId(): Int {
        return R.array.tutorial_6
    }

    public override fun applySelection() {
        super.applySelection()
        applyKeyboardStyle()
    }

    private fun applyKeyboardStyle() {
        // Index 3 (the fourth drawable, preview_keyboard_solid) forces white text before the style
        // is saved; other indexes leave the text color as it was.
        if (selectedIndex == 3) {
            configs.setKeyboardTextColor(Color.WHITE)
        }
        configs.setKeyboardStyle(selectedIndex)
        notifySelectionChanged()
    }

    override fun postSelectedEvent() {
        // Uses the style keyboardConfig reports rather than selectedIndex, so the event does not
        // follow the highlighted preview.
        val eventStyle = keyboardConfig.getStyle()
        if (eventStyle == 3) {
            EventBus.getDefault().post(KeyboardColorEvent(Color.WHITE))
        } else {
            EventBus.getDefault().post(KeyboardColorEvent(keyboardButtonColor))
        }
        EventBus.getDefault().post(KeyboardStyleEvent(eventStyle))
    }

    override fun onApplyClicked() {
        if (isKeyboardUnlocked) {
            applySelection()
        } else {
            doNothingConfirm()
        }
    }

    override fun updateApplyButton() {
        val buttonCtv = findViewById<CodingTextView>(R.id.button_ctv)
        if (!isUnlocked() && !isKeyboardUnlocked && buttonCtv != null) {
            buttonCtv.typeText(context.getString(R.string.watch_ad_to_apply)) { }
        }
        // The same color rule as postSelectedEvent, but keyed on selectedIndex; with index 3 the
        // preview gets white, otherwise the stored button color.
        if (selectedIndex == 3) {
            EventBus.getDefault().post(KeyboardColorEvent(Color.WHITE))
        } else {
            EventBus.getDefault().post(KeyboardColorEvent(keyboardButtonColor))
        }
        EventBus.getDefault().post(KeyboardStyleEvent(selectedIndex))
    }
}

/*
 * Lets the user preview and apply a terminal text size chosen on a wheel, on top of the
 * TerminalFontPage flow. Each wheel selection stores the size in pendingTextSize and posts a
 * TextSizeChangedEvent, so the size is previewed at once. The size is written to configs only when
 * onRewarded runs. postSelectedEvent posts the size read at construction again, so skipping or
 * cancelling undoes the preview.
 */
package com.ss.berris.popup

import android.app.Activity
import android.view.View
import com.aigestudio.wheelpicker.WheelPicker
import com.hacker.launcher.matrix2.R
import com.ss.arison.event.TextSizeChangedEvent
import com.ss.common.callback.DialogCallback
import com.ss.views.CodingTextView
import org.greenrobot.eventbus.EventBus

class TextAppearanceTutorialDialog(activity: Activity, top: Boolean, callback: DialogCallback?) : TerminalFontPage(activity, top, callback) {

    /**
     * Zero means no wheel selection yet, so onRewarded leaves the stored size unchanged.
     */
    private var pendingTextSize = 0
    /**
     * Read once with 11 passed as the argument; this is the size restored by postSelectedEvent and
     * the one the wheel starts on.
     */
    private var initialTextSize = configs.getTextSize(11)

    override fun onRewarded() {
        if (pendingTextSize > 0) {
            configs.setTextSize(pendingTextSize)
        }
        super.onRewarded()
    }

    override fun postSelectedEvent() {
        super.postSelectedEvent()
        EventBus.getDefault().post(TextSizeChangedEvent(initialTextSize))
    }

    override fun updateApplyButton() {
        var apply: CodingTextView? = findView(R.id.button_ctv) as CodingTextView?

        if (!isPremium() && !getTypefaceName().contains("textSize")) {
            setTypefaceEnabled(true)
            apply?.setCodingText( context.getString(R.string.watch_ad_to_apply),
                { }
            )
        }
        super.updateApplyButton()
    }

    override fun inflateContent() {
        setContentLayout(R.layout.dialog_tutorial_text_appearance)

        // Twelve entries of i + 5, giving sizes 5 through 16, so position 6 holds 11.
        val sizes: MutableList<Int> = ArrayList(12)
        var i = 0
        while (i < 12) {
            sizes.add(i + 5)
            i++
        }
        val btnEarnPoints: View? = findView(R.id.btn_earn_points)
        (findView(R.id.wheelPicker) as WheelPicker?)?.apply {
            data = sizes

            val index = sizes.indexOf(initialTextSize)
            selectedItemPosition = index
            setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
                override fun onWheelScrolled(offset: Int) {
                }

                override fun onWheelSelected(position: Int) {
                    btnEarnPoints?.isEnabled = true
                    // The preview is posted before updateApplyButton so the button state follows
                    // the size already shown.
                    pendingTextSize = sizes[position]
                    EventBus.getDefault().post(TextSizeChangedEvent(pendingTextSize))
                    updateApplyButton()
                }

                override fun onWheelScrollStateChanged(state: Int) {
                }
            })
        }
    }
}

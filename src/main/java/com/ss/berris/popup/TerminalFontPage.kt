/*
 * Presents eleven terminal fonts in three columns and, on apply, stores the chosen font file name
 * in configs and announces the resulting font. typefaceFiles and the preview drawables are
 * parallel lists: grid position i maps to typefaceFiles[i], so both must keep the same order and
 * length. updateApplyButton sets fontLocked when neither the base unlock nor "typeface" in the
 * unlocked-items string holds, and onApplyClicked reads that flag. Success is dispatched one
 * second after the font events are posted.
 */
package com.ss.berris.popup

import android.app.Activity
import android.os.Handler

import com.hacker.launcher.matrix2.R
import com.ss.aris.TerminalConfig
import com.ss.arison.FontChangedEvent
import com.ss.arison.events.TypefaceEvent
import com.ss.berris.impl.UnlockConfigs
import com.ss.common.callback.Callback
import com.ss.views.CodingTextView

import org.greenrobot.eventbus.EventBus

open class TerminalFontPage(activity: Activity, fullTutorial: Boolean, onFinished: Callback) : TutorialDialog(activity, TutorialAnalytics.getEventPrefix() + "_TTF", true, fullTutorial, true, onFinished) {

    /**
     * The raw string is tested with contains, so the match is a substring match.
     */
    private val unlockedItems: String = UnlockConfigs(activity).getUnlockedItems()
    /**
     * updateApplyButton only ever sets this to true; setTypefaceEnabled can set either value.
     */
    private var fontLocked: Boolean = false

    private val typefaceFiles = arrayOf("Consolas.ttf", "digital.ttf", "future.ttf",
        "future2.ttf",
        "future3.ttf",
        "future4.ttf",
        "ubuntu.ttf",
        "beb.ttf",
        "expressway.ttf",
        "word.ttf",
        "playfair.ttf"
    )

    override fun getPreviewDrawables(): List<Int> {
        return listOf(R.drawable.font_consolas, R.drawable.font_digital, R.drawable.font_future,
            R.drawable.font_future2,
            R.drawable.font_future3,
            R.drawable.font_future4,
            R.drawable.font_ubuntu,
            R.drawable.font_beb,
            R.drawable.font_expressway,
            R.drawable.font_word,
            R.drawable.font_playfair
        )
    }

    override fun getColumnCount(): Int {
        return 3
    }

    override fun getStepNumber(): Int {
        return 4
    }

    override fun getSubtitleArrayId(): Int {
        return R.array.tutorial_4
    }

    override fun applySelection() {
        super.applySelection()
        // Skipped when nothing is highlighted, yet the FontChangedEvent still goes out with
        // whatever TerminalConfig reports.
        if (selectedIndex >= 0) {
            configs.setTerminalTypeface(typefaceFiles[selectedIndex])
        }
        EventBus.getDefault().post(FontChangedEvent(TerminalConfig().getFont()))
        notifySelectionChanged()
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one; dispatchResult follows 1000 ms later.
        Handler().postDelayed({ dispatchResult(true) }, 1000)
    }

    override fun postSelectedEvent() {
        // Sends TerminalConfig's current typeface, not the highlighted file.
        EventBus.getDefault().post(TypefaceEvent(TerminalConfig().getTypeface()))
    }

    /**
     * fontLocked is set while the font is locked, which sends the click to doNothingConfirm.
     * Otherwise the click runs what an unlocked confirm runs: onRewarded, then applySelection.
     */
    override fun onApplyClicked() {
        if (fontLocked) {
            doNothingConfirm()
        } else {
            onRewarded()
            applySelection()
        }
    }

    override fun updateApplyButton() {
        val buttonCtv = findViewById<CodingTextView>(R.id.button_ctv)
        if (!isUnlocked() && !unlockedItems.contains("typeface")) {
            fontLocked = true
            buttonCtv?.typeText(context.getString(R.string.watch_ad_to_apply)) { }
        }
        // Indexes typefaceFiles directly; with nothing highlighted (-1) no typeface is previewed.
        if (selectedIndex >= 0) EventBus.getDefault().post(TypefaceEvent(typefaceFiles[selectedIndex]))
    }

    /**
     * Returns the whole unlocked-items string as read at construction.
     */
    protected fun getTypefaceName(): String {
        return unlockedItems
    }

    /**
     * Sets fontLocked directly: true sends the next apply click to doNothingConfirm, false lets it
     * apply.
     */
    protected fun setTypefaceEnabled(enabled: Boolean) {
        fontLocked = enabled
    }
}

/*
 * Shows a premium offer with two paths: a free path that resets a displayed-time record and opens
 * GoPremiumFreeActivity, and a paid path that starts a BillingManager purchase priced from
 * PremiumProduct. show is overridden so a separate confetti dialog appears first; after a 100 ms
 * delay a one-shot confetti burst plays in its root view. Only when that animation ends is the
 * confetti dialog dismissed and this dialog actually shown. Events are logged under the source
 * given at construction.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import billing.BillingManager
import billing.PremiumProduct

import com.hacker.launcher.matrix2.R
import com.ss.arison.views.TextFormatter
import com.ss.berris.analytics.Analytics

import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.DisplayUtil

class GoPremiumDialog(context: Context, private val source:String): Dialog(context, indi.shinado.piping.pipes.R.style.MGDialog)
{


    init {
        setContentView(R.layout.dialog_go_premium_free_ep)
        findViewById<View>(R.id.go_premium_title).visibility = View.GONE
        findViewById<View>(R.id.privilege_1).visibility = View.GONE

        findViewById<TextView>(R.id.premium_dialog_subtitle_tv)
                .text = TextFormatter.format(context.getString(R.string.go_premium_4_free_earn_points))

        // Resets the "free_premium" displayed time to 0, logs the click, closes this dialog, then
        // opens the free-premium screen for the same source.
        findViewById<View>(R.id.btn_go_premium).setOnClickListener { v ->

            InternalConfigs(context).updateDisplayedTime("free_premium", 0)

            trackEvent("click")

            dismiss()

            GoPremiumFreeActivity.start(context, source)
        }

        val btn = findViewById<TextView>(R.id.btn_go_premium_pay)
        btn.text = context.getString(R.string.go_premium_for, PremiumProduct.getPrice())
        btn.setOnClickListener {
            // Purchasing needs an Activity, so with any other Context the pay button does nothing;
            // this dialog closes only when BillingManager invokes the callback.
            if (context is Activity) {
                BillingManager.purchase(context, "free") {
                    dismiss()
                }
            }
        }
    }

    private fun trackEvent(event:String){
        // E.g. source "theme" with event "click" logs "theme_click" under "P4FreeEPv2".
        Analytics.logEvent(context, "P4FreeEPv2","${source}_$event")
    }

    override fun show() {
        trackEvent("show")
        val dialog = Dialog(context, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_confetti)
        dialog.show()

        // The delay gives the confetti dialog time to lay out, since rootView.width sets the
        // burst's horizontal centre.
        Handler().postDelayed({
            val rootView = dialog.findViewById<ViewGroup>(R.id.rootView)

            // The burst starts at half the root width and 200 dp down, converted to pixels; e.g.
            // 200 dp is 600 px at 3x density.
            com.github.jinatonic.confetti.CommonConfetti.explosion(
                rootView,
                rootView.width/2,
                DisplayUtil.dip2px(context, 200f).toInt(),
                    intArrayOf(
                            Color.parseColor("#e70005"),
                            Color.parseColor("#48007b"),
                            Color.parseColor("#f5989b"),
                            Color.parseColor("#008637"),
                            Color.parseColor("#009ec4"),
                            Color.parseColor("#8ecddd"),
                            Color.parseColor("#98ceae"),
                            Color.parseColor("#ab8ebf"))).oneShot().let {

                        it.setConfettiAnimationListener(object : com.github.jinatonic.confetti.ConfettiManager.ConfettiAnimationListener {
                            override fun onConfettoEnter(confetto: com.github.jinatonic.confetti.confetto.Confetto?) {
                            }
                            override fun onAnimationEnd(manager: com.github.jinatonic.confetti.ConfettiManager?) {
                                dialog.dismiss()
                                // Calls Dialog.show directly; plain show() would rerun this
                                // override, logging "show" again and starting another confetti
                                // round.
                                super@GoPremiumDialog.show()
                            }
                            override fun onAnimationStart(manager: com.github.jinatonic.confetti.ConfettiManager?) {
                            }
                            override fun onConfettoExit(confetto: com.github.jinatonic.confetti.confetto.Confetto?) {
                            }

                        })
            }
        },100)
    }
}

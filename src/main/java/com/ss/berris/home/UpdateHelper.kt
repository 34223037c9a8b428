/*
 * Shows a dialog offering an app update and opens a remotely configured URL when its button is
 * tapped, logging the display and the click under the caller's source tag.
 */
package com.ss.berris.home

import android.app.Dialog
import android.content.Context
import android.view.View

import com.hacker.launcher.matrix2.R
import com.ss.berris.analytics.Analytics
import com.ss.berris.util.UrlUtils
import com.ss.common.Logger
import com.ss.common.util.RandomUtils

import config.RemoteConfig

class UpdateHelper(private val context: Context) {

    /**
     * When the remote value holds several entries separated by ';', such as a;b, RandomUtils picks
     * one index, so repeated calls can return different URLs.
     */
    fun getUpdateUrl(): String {
        var url= RemoteConfig().getString(RemoteConfig.UPDATE_URL)
        if(url.contains(";")){
            // several urls are configured: pick one of them at random
            val split = url.split(";")
            val index = RandomUtils.random(split.size, 0)
            val ret = split[index]
            Logger.d("UpdateHelper","$url\n, $index, $ret")
            url = ret
        }else {
            Logger.d("UpdateHelper", "$url")
        }
        return url
    }

    /**
     * The URL is resolved once here, so the click opens this same entry.
     */
    fun showUpdateDialog(from: String) {
        val url = getUpdateUrl()
        Analytics.logAction(context, from, "show")
        val dialog = Dialog(context, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_free_unlock_fail_n_update)
        // Any exception from showing the dialog or wiring its button is swallowed, and the caller
        // is not told.
        try {
            dialog.show()
            dialog.findViewById<View>(R.id.btn_update)
                .setOnClickListener { v ->
                    onUpdateClicked(from, url, dialog, v)
                }
        } catch (e: Exception) {
        }
    }

    private fun onUpdateClicked(from: String, url: String, dialog: Dialog, v: View) {
        Analytics.logAction(context, from, "click")
        UrlUtils.openUrl(context, url)
        dialog.dismiss()
    }
}

/*
 * Supplies website searches as the data for the instant-run settings screen. The defaults are
 * fixed search URLs, and the already-added entries come from InstantRunFactory. Users can add
 * their own URL through an input dialog. Each URL is wrapped into a pipe URI with pipe id 4 and
 * becomes an InstantEntity of type "website". The selected entries' final order is written back
 * when the view is destroyed, and a change event is then posted.
 */
package com.ss.berris.configs.instantrun

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.hacker.launcher.matrix2.R
import com.ss.berris.terminal.TerminalActivity
import com.ss.berris.util.UrlUtils
import indi.shinado.piping.pipes.impl.action.text.InstantEntity
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent
import indi.shinado.piping.pipes.impl.action.text.InstantRunFactory
import org.greenrobot.eventbus.EventBus
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class InstantRunWebFragment : InstantRunFragmentBase() {

    companion object {

        @Throws(UnsupportedEncodingException::class)
        private fun buildPipeUri(pipeId: Int, title: String): String {
            return "pipe://id=$pipeId/exe=" + URLEncoder.encode(title, "utf-8")
        }

        @Throws(UnsupportedEncodingException::class)
        fun getDefaultEntities(context: Context): ArrayList<InstantEntity> {
            var entity: InstantEntity
            val defaultList = ArrayList<InstantEntity>()
            val website =
                context.getString(R.string.website)
            entity = InstantEntity(
                buildPipeUri(4, "https://www.google.com/search?q="), "Google", website
            )
            // The contains check keeps an entry out if an equal one is already in the list.
            if (!defaultList.contains(entity)) defaultList.add(entity)
            entity = InstantEntity(
                buildPipeUri(4, "https://play.google.com/store/search?q="), "Play", website
            )
            if (!defaultList.contains(entity)) defaultList.add(entity)
            entity = InstantEntity(
                buildPipeUri(4, "https://www.amazon.com/s/field-keywords="), "Amazon", website
            )
            if (!defaultList.contains(entity)) defaultList.add(entity)
            return defaultList
        }

        /**
         * The list, if given, travels as a serializable "instantRuns" argument, which the base
         * fragment adds to its candidates.
         */
        fun openSettings(context: Context, instantRuns: ArrayList<InstantEntity>?) {
            val bundle = Bundle()
            if (instantRuns != null)
                bundle.putSerializable("instantRuns", instantRuns)
            TerminalActivity.start(
                context, InstantRunWebFragment::class.java, bundle, 0
            )
        }
    }

    override fun showAddDialog() {
        showInputDialog(
            text = "",
            titleId = R.string.ir_run_add_website,
            hints = arrayOf(
                R.string.ir_run_add_website_desc,
                R.string.ir_run_add_website_hint_1,
                R.string.ir_run_add_website_hint_2,
                R.string.ir_run_add_website_hint_3
            )
        ) {
            addWebsite(it)
        }
    }

    /**
     * A valid URL is saved and goes straight into the selected list, not the candidates. An
     * invalid one only shows a toast.
     */
    private fun addWebsite(url: String) {
        if (UrlUtils.isValid(url)) {
            try {
                val title = UrlUtils.getTitle(url)

                val entity =
                    InstantEntity(buildPipeUri(4, url), title, context!!.getString(R.string.website))
                entity.save()

                selectedAdapter!!.addData(InstantRunItem(entity))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } else {
            Toast.makeText(context, "URL invalid", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the dialog first and then fills the title, one inflated hint row per resource id in
     * order, and the initial text. The callback runs only on the done button.
     */
    private fun showInputDialog(
        text: String,
        titleId: Int,
        hints: Array<Int>,
        then: ((String) -> Unit)
    ) {
        val dialog = Dialog(context!!, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_config_text_input)
        dialog.show()

        //set hints texts
        val hintLayout = dialog.findViewById<LinearLayout>(R.id.config_input_hints_layout)

        //set title
        dialog.findViewById<TextView>(R.id.config_input_title).setText(titleId)

        for (hint in hints) {
            val item = LayoutInflater.from(context)
                .inflate(R.layout.layout_config_hint, hintLayout, false) as TextView
            item.setText(hint)
            hintLayout.addView(item)
        }

        //set text
        val input = dialog.findViewById<EditText>(R.id.config_input_input)
        input.setText(text)

        //btn done
        dialog.findViewById<View>(R.id.config_input_btn_done).let {
            it.setOnClickListener {
                // The callback gets the raw text before the dialog closes; closing the dialog any
                // other way never calls it.
                then.invoke(input.text.toString())
                dialog.dismiss()
            }
        }
    }

    override fun loadInstantRuns(): List<InstantEntity> {
        return InstantRunFactory.getInstantRun()
    }

    @Throws(UnsupportedEncodingException::class)
    override fun loadDefaults(): MutableList<InstantEntity> {
        return getDefaultEntities(context!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // store the new order of the selected entries
        val data = selectedAdapter!!.data
        // Each entry's position becomes its current index in the adapter, so an entry dragged to
        // the top gets 0, and listeners of the event then see the new order.
        for (i in data.indices) {
            data[i].position = i
        }
        EventBus.getDefault().post(InstantRunChangeEvent())
    }
}

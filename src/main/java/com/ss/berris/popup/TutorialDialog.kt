/*
 * Base for one tutorial step that shows a grid of preview images, lets the user pick one and
 * reports the outcome. Subclasses supply the step number, subtitle array, drawables and column
 * count, plus the preview, revert and apply behaviour. setupViews wires the views and shows the
 * dialog. A grid tap updates selectedIndex and selectionCount and calls updateApplyButton, the
 * apply button calls onApplyClicked, and onRewarded marks the step prepared. showWithCallback sets
 * onFinished before it calls setupViews, and the result reaches onFinished through dispatchResult
 * or the skip button.
 */
package com.ss.berris.popup

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BaseDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hacker.launcher.matrix2.R
import com.ss.common.callback.DialogCallback
import com.ss.views.CodingTextView
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.DisplayUtil

abstract class TutorialDialog
    (activity: Activity, from: String, top: Boolean, private val fullTutorial: Boolean, matchScreen: Boolean, callback: DialogCallback?) : BaseDialog(activity, from, top, indi.shinado.piping.pipes.R.style.MGDialog_Tutorial, matchScreen, callback) {

    private val itemAdapter = TutorialItemAdapter()
    val configs = InternalConfigs(activity)
    
    // Set only by onRewarded and passed on as the prepared value to onFinished.
    private var prepared = false
    // Receives whether a selection was applied, whether the apply step was reached and how many previews were shown
    private var onFinished: (
        (applied: Boolean, prepared: Boolean, count: Int) -> Unit
    ) = { _, _, _ -> }
    
    // Counts every grid tap, including repeated taps on the same item, and is reported with the
    // result.
    var selectionCount = 0
    // -1 means no item is highlighted; the adapter compares this with each row's position.
    var selectedIndex = -1
    
    abstract fun getStepNumber(): Int
    abstract fun getSubtitleArrayId(): Int
    abstract fun getPreviewDrawables(): List<Int>
    abstract fun getColumnCount(): Int

    override fun onRewarded() {
        prepared = true
    }

    abstract fun postSelectedEvent()

    abstract fun onApplyClicked()

    abstract fun updateApplyButton()

    fun isFullTutorial(): Boolean = fullTutorial

    open fun setupViews() {
        inflateContent()
        
        // A full tutorial can't be dismissed, so the user leaves through skip or apply, while a
        // single configuration step closes on a touch outside.
        if (fullTutorial) {
            setDismissible(false)
        } else {
            setDismissOnTouchOutside(true)
        }
        
        // The title is the tutorial string followed by the step out of five, e.g. "(1/5)" for step
        // 1.
        val title = findView(R.id.tutorial_title) as TextView?
        title?.text = context.getString(R.string.tutorial) + "(${getStepNumber()}/5)"
        
        // The array must hold at least two entries, because the first two fill the two subtitle
        // lines.
        val subtitles = context.resources.getStringArray(getSubtitleArrayId())
        val subtitle = findView(R.id.tutorial_subtitle) as TextView?
        subtitle?.text = subtitles[0]
        
        val subtitle2 = findView(R.id.tutorial_subtitle2) as TextView?
        subtitle2?.text = subtitles[1]
        
        val btnEarnPoints = findView(R.id.btn_earn_points)
        // Stays disabled until a grid item is tapped.
        btnEarnPoints?.isEnabled = false
        
        val buttonCtv = findView(R.id.button_ctv) as CodingTextView?
        buttonCtv?.setCodingText(context.getString(R.string.apply)) {
        }
        
        val rv = findView(R.id.tutorial_rv) as RecyclerView?
        rv?.layoutManager = GridLayoutManager(context, getColumnCount())
        itemAdapter.setNewData(getPreviewDrawables())
        rv?.adapter = itemAdapter
        
        rv?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // offset is 3 dp in pixels, so each item gets 6 dp above it and 1.5 dp on each side,
            // truncated to whole pixels.
            private val offset = DisplayUtil.dip2px(context, 3f).toFloat()
            
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                outRect.top = (offset * 2).toInt()
                outRect.left = (offset / 2).toInt()
                outRect.right = (offset / 2).toInt()
            }
        })
        
        rv?.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // Both the new row and the old row are redrawn, so the highlight moves from one to
                // the other.
                val oldIndex = selectedIndex
                selectedIndex = position
                btnEarnPoints?.isEnabled = true
                adapter.notifyItemChanged(position)
                adapter.notifyItemChanged(oldIndex)
                
                TutorialAnalytics.logEvent(context, "${from}_preview")
                selectionCount += 1
                updateApplyButton()
            }
        })

        
        btnEarnPoints?.setOnClickListener { view ->
            onApplyClicked()
        }
        
        val btnSkip = findView(R.id.btn_skip)
        // Skip lets postSelectedEvent revert the preview, then clears the highlight. It then reports
        // not applied, with the current prepared flag and click count.
        btnSkip?.setOnClickListener { view ->
            postSelectedEvent()
            selectedIndex = -1
            itemAdapter.notifyDataSetChanged()
            dismissDialog()
            onFinished(false, prepared, selectionCount)
        }
        
        showDialog()

        // For a single step outside the full tutorial, skip and the title are hidden after the
        // dialog is shown, and the subtitle becomes the config label.
        if (!fullTutorial) {
            findView(R.id.btn_skip)?.visibility = View.GONE
            findView(R.id.tutorial_title)?.visibility = View.GONE
            (findView(R.id.tutorial_subtitle) as TextView?)?.text = context.getString(R.string.config)
        }
    }

    // Cancelling undoes the preview the same way skip does, but it does not call onFinished.
    override fun onCancel() {
        postSelectedEvent()
    }
    
    open fun inflateContent() {
        setContentLayout(R.layout.dialog_tutorial_selections_rv)
    }

    private inner class TutorialItemAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.layout_tutorial_item) {
        override fun convert(helper: BaseViewHolder, item: Int) {
            helper.setImageResource(R.id.item_image, item)
            val tick = helper.getView<View>(R.id.item_tick)
            
            // Only the row at selectedIndex shows its boundary and a tick that grows from scale
            // and alpha 0 to 1 over 200 ms with an overshoot; every other row hides both.
            if (selectedIndex == helper.adapterPosition) {
                helper.setVisible(R.id.item_boundary, true)
                tick.alpha = 0f
                tick.scaleX = 0f
                tick.scaleY = 0f
                tick.visibility = View.VISIBLE
                tick.animate()
                    .alpha(1f)
                    .scaleY(1f)
                    .scaleX(1f)
                    .setDuration(200)
                    .setInterpolator(OvershootInterpolator())
                    .start()
            } else {
                helper.setVisible(R.id.item_boundary, false)
                tick.visibility = View.GONE
            }
        }
    }

    fun showWithCallback(showSkipAll: Boolean, then: (applied: Boolean, prepared: Boolean, count: Int) -> Unit) {
        // Stored before setupViews so the skip listener set up there reports to this callback.
        onFinished = then
        setupViews()

        // Skip all replaces the plain skip listener. It undoes the preview, clears the highlight
        // and closes the dialog as skip does, but it logs a skip_all event instead of calling
        // onFinished.
        if (showSkipAll) {
            (findView(R.id.btn_skip) as TextView?)?.apply {
                setText(R.string.skip_all)
                setOnClickListener { view ->
                    postSelectedEvent()
                    selectedIndex = -1
                    itemAdapter.notifyDataSetChanged()
                    dismissDialog()
                    TutorialAnalytics.logEvent(this@TutorialDialog.context, "${from}_skip_all")
                }
            }
        }
    }

    fun notifySelectionChanged() {
        itemAdapter.notifyDataSetChanged()
    }

    // Called by a subclass once it applies a selection, reporting the prepared flag and the tap
    // count.
    fun dispatchResult(applied: Boolean) {
        onFinished(applied, prepared, selectionCount)
    }

    override fun onLoad() {
        super.onLoad()
        // Drops "TTRL" from the source name before logging the load event.
        TutorialAnalytics.logEvent(context, "${from.replace("TTRL", "")}_load")
    }
}

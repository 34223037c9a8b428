/*
 * Shows a bottom-sheet grid of plugins for one slot of the home screen and applies, previews or
 * sells the one the user taps. A tap on a plugin that is free, already unlocked or covered by
 * premium writes it into the slot through the current plugin's IPluginSetting and closes the
 * sheet. A locked plugin goes to an ad unlock when AdUnlock is enabled. Otherwise it is marked in
 * the grid and previewed, and the purchase button is enabled. The index in currentSelected links
 * the click listener, the adapter's tick, the purchase flow and the dismiss handler, which decides
 * whether a previewed locked plugin stays or reverts.
 */
package com.ss.berris.home

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.animation.OvershootInterpolator

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import billing.BillingConfig
import billing.BillingManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hacker.launcher.matrix2.R
import com.ss.arison.plugins.IPluginSetting
import com.ss.arison.plugins.PluginItem
import com.ss.arison.plugins.Plugins
import com.ss.berris.HomeEvent
import com.ss.berris.analytics.Analytics
import com.ss.berris.events.PurchaseEvent
import com.ss.berris.impl.AdUnlock
import com.ss.berris.impl.Configurations
import com.ss.views.CodingTextView

import config.RemoteConfig

import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.utils.DisplayUtil

import org.greenrobot.eventbus.EventBus

class PluginPicker(val slot: Int,
                   val currentPluginId: Int,
                   val home: Home,
                   private val billingManager: BillingManager) {
    /**
     * Index into plugins of the locked plugin being previewed, or -1 if none. It is set only in the
     * locked, no-ad branch of the item click, and cleared when a plugin is applied.
     */
    private var currentSelected = -1
    /**
     * Premium status, the unlocked list and the trial flag are read once at construction, so an
     * unlock made while this picker lives is not seen by isPluginAccessible or the button text.
     */
    private val isPro: Boolean = home.isPremium()
    private val unlockedPlugins: String = Configurations(home).getUnlockedPlugins()
    private val show_trial = RemoteConfig().getBoolean(home, RemoteConfig.SHOW_TRIAL, RemoteConfig.SHOW_TRIAL_DEFAULT)
    /**
     * Assigned in the init block below with the plugins list. Property initializers and init
     * blocks run in textual order, so plugins must stay declared above that block or the adapter
     * would receive null.
     */
    val pluginAdapter: BaseQuickAdapter<PluginItem, BaseViewHolder>
    val plugins: MutableList<PluginItem> = Plugins.all()

    /**
     * preview gets a plugin id and a flag. The flag is false while a locked plugin is only being
     * tried out after a tap, and true when the choice is final after a purchase or the
     * dismiss-time ad.
     */
    fun showPluginPicker(preview: (Int, Boolean) -> Unit) {
        val bottomSheetDialog = BottomSheetDialog(home, indi.shinado.piping.pipes.R.style.MGDialog_Tutorial)
        bottomSheetDialog.setContentView(R.layout.dialog_select_plugin_v3)
        bottomSheetDialog.show()
        // Cancelling does nothing here. A back press or outside tap still ends in dismiss, so the
        // dismiss listener below handles it.
        bottomSheetDialog.setOnCancelListener { dialog ->
            this.ignoreCancel(
                dialog
            )
        }
        val recyclerView = bottomSheetDialog.findViewById<RecyclerView>(R.id.themeRv)!!
        home.displayThemes("PL4", recyclerView, DisplayThemesCallback(preview, this, bottomSheetDialog))
        // The purchase success path replaces this listener, so the ad offer in onPreviewDismissed
        // does not run after a paid unlock.
        bottomSheetDialog.setOnDismissListener { dialog -> this.onPreviewDismissed(preview, dialog) }
        loadSkuPrice()
        val bindButton = bottomSheetDialog.findViewById<CodingTextView>(R.id.button_ctv)!!
        bindButton.setText(R.string.apply)
        val handler = Handler()
        val applyView = bottomSheetDialog.findViewById<View>(R.id.btn_earn_points)!!
        // Stays disabled until a locked plugin is tapped in the no-ad branch, which is the only
        // place that enables it and also sets currentSelected.
        applyView.isEnabled = false
        applyView.setOnClickListener { v ->
            onPurchaseClicked(handler, bottomSheetDialog, preview, v)
        }
        val pluginPanel = bottomSheetDialog.findViewById<View>(R.id.layout_plugins)!!
        pluginPanel.visibility = (View.VISIBLE)
        val pluginRecyclerView =
            bottomSheetDialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        pluginRecyclerView.layoutManager = (GridLayoutManager(home, 3))
        this.pluginAdapter.setNewData(plugins)
        // Each cell gets the full spacing above and half on each side, so neighbouring columns are
        // one full spacing apart. For example, 6 px gives top 6, left 3 and right 3.
        pluginRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val spacing = DisplayUtil.dip2px(home, 2f)
            override fun getItemOffsets(
                rect: Rect,
                view: View,
                recyclerView: RecyclerView,
                state: RecyclerView.State
            ) {
                rect.top = this.spacing.toInt()
                rect.left = (this.spacing / 2f).toInt()
                rect.right = (this.spacing / 2f).toInt()
            }
        })
        pluginRecyclerView.addOnItemTouchListener(
            PluginItemClickListener(
                bindButton,
                applyView,
                preview,
                bottomSheetDialog
            )
        )
        // The adapter is attached 100 ms after the sheet is shown, so the grid stays empty for
        // that moment.
        Handler().postDelayed({ applyAdapter(pluginRecyclerView) }, 100)
    }

    private fun applyAdapter(recyclerView: RecyclerView) {
        recyclerView.adapter = this.pluginAdapter
    }

    /**
     * Access comes from premium, a free plugin, or the unlocked string containing "plugin"
     * followed by the id. For id 3 it looks for the text plugin3.
     */
    private fun isPluginAccessible(plugin: PluginItem): Boolean = (this.isPro || plugin.isFree) || this.unlockedPlugins.contains("plugin" + plugin.id)

    private fun logEvent(eventName: String, item: String) {
        Analytics.logEvent(home, "PL4", eventName, item)
    }

    /**
     * Only the cell at currentSelected shows its boundary and a tick that grows from zero scale
     * and alpha over 200 ms with overshoot. Every other cell hides both, so notifyDataSetChanged
     * moves the mark and replays the animation.
     */
    init {
        this.pluginAdapter = object : BaseQuickAdapter<PluginItem, BaseViewHolder>(
            R.layout.layout_tutorial_item,
            this.plugins
        ) {
            override fun convert(baseViewHolder: BaseViewHolder, item: PluginItem) {
                baseViewHolder.setImageResource(R.id.item_image, item.image)
                val tickView = baseViewHolder.getView<View>(R.id.item_tick)
                if (currentSelected == baseViewHolder.adapterPosition) {
                    baseViewHolder.setVisible(R.id.item_boundary, true)
                    tickView.alpha = 0.0f
                    tickView.scaleX = 0.0f
                    tickView.scaleY = 0.0f
                    tickView.visibility = (View.VISIBLE)
                    tickView.animate().alpha(1.0f).scaleY(1.0f).scaleX(1.0f).setDuration(200).setInterpolator(
                        OvershootInterpolator()
                    ).start()
                    return
                }
                baseViewHolder.setVisible(R.id.item_boundary, false)
                tickView.visibility = (View.GONE)
            }
        }
    }

    /**
     * Asks home for a free unlock under unlockKey, passing the boolean callback on wrapped in
     * StatusCallback.
     */
    private fun unlockWithAd(
        unlockKey: String,
        callback: (Boolean) -> Unit
    ) = home.tryFreeUnlock(
        true,
        unlockKey,
        StatusCallback(callback)
    )

    private fun loadSkuPrice() {
        // only query the price once it has not been cached yet
        if (BillingConfig.premiumPrice().isEmpty()) {
            billingManager.querySkuDetails(
                listOf(BillingConfig.premiumSku()),
                BillingConfig.skuType()
            ) { list -> updatePriceFromSku(list) }
        }
    }

    /**
     * Stores only the first returned SKU's price. A null or empty result leaves the cached price
     * empty, so the next opening of the picker queries again.
     */
    private fun updatePriceFromSku(list: MutableList<SkuItem>?) {
        if (list != null) {
            if (list.isNotEmpty()) {
                BillingConfig.setPremiumPrice(list[0].price)
            }
        }
    }

    /**
     * Acts only when a locked plugin was left previewed. If it differs from the plugin the slot
     * had at opening, an ad is offered. APPLIED keeps the previewed id; any other status restores
     * currentPluginId and posts PREVIEW_END. If the previewed plugin is the current one, the
     * preview simply ends.
     */
    private fun onPreviewDismissed(callback: (Int, Boolean) -> Unit, dialogInterface: DialogInterface) {
        if (this.currentSelected != -1) {
            val plugin = plugins[this.currentSelected]
            val pluginId = plugin.id
            if (this.currentPluginId != pluginId) {
                this.home.watchAdToUnlock(
                    "previewPlugin",
                    "",
                    false
                ) { status: IConfigBridge.Status ->
                    if (status == IConfigBridge.Status.APPLIED) {
                        callback(pluginId, true)
                    } else {
                        callback(this.currentPluginId, true)
                        EventBus.getDefault().post(HomeEvent(HomeEvent.PREVIEW_END))
                    }
                }
            } else {
                EventBus.getDefault().post(HomeEvent(HomeEvent.PREVIEW_END))
            }
        }
    }

    /**
     * Buys the trial SKU when the remote trial flag is on, otherwise the premium SKU.
     */
    private fun onPurchaseClicked(
        handler: Handler,
        bottomSheetDialog: BottomSheetDialog,
        preview: (Int, Boolean) -> Unit,
        view: View
    ) {
        billingManager.startPurchase(if (this.show_trial) BillingConfig.trialSku() else BillingConfig.premiumSku(), object: PurchaseItemCallback {
            override fun onPurchasesUpdated(rc: PurchaseItem?) {
                // Runs on the looper of the thread that opened the sheet. It reads
                // plugins[currentSelected], which holds the tapped locked plugin because the
                // button is enabled only after that index is set.
                handler.post(Runnable {
                    // apply the selected plugin once the dialog is gone
                    bottomSheetDialog.setOnDismissListener { preview(plugins[currentSelected].id, true) }
                    bottomSheetDialog.dismiss()
                    // Only a trial purchase records that the trial began and broadcasts a
                    // PurchaseEvent. A premium purchase posts nothing here.
                    if (show_trial) {
                        Configurations(home).setTrialStarted(true)
                        EventBus.getDefault().post(PurchaseEvent(true, true))
                    }
                })
            }

            // The original dismiss listener is still in place, so a cancelled purchase runs
            // onPreviewDismissed and its ad offer.
            override fun onPurchaseCancelled(source: PurchaseItem, reason: Int) {
                bottomSheetDialog.dismiss()
            }
        })
    }

    private fun ignoreCancel(dialogInterface: DialogInterface) {}

    inner class PluginItemClickListener(
        private val button: CodingTextView,      val applyView: View,
        private val preview: (Int, Boolean) -> Unit,
        private val dialog: BottomSheetDialog?
    ) : OnItemClickListener() {

        /**
         * Throws ClassCastException if the current plugin is not an IPluginSetting. Failures while
         * dismissing are ignored. An earlier locked preview is dropped, so the dismissal does not
         * resolve it over the plugin just applied.
         */
        private fun applyPlugin(plugin: PluginItem) {
            this@PluginPicker.logEvent("select", plugin.id.toString())
            (this@PluginPicker.home.getCurrentPlugin() as IPluginSetting).setPlugin(slot, plugin.id)
            this@PluginPicker.currentSelected = -1
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
            }
        }

        /**
         * Applies the plugin without any access check.
         */
        fun onPluginSelected(plugin: PluginItem) {
            applyPlugin(plugin)
        }

        private fun doNothing() {}

        /**
         * i is both the adapter position and the index into plugins, because the adapter holds
         * that list. That is why it can be stored as currentSelected for the adapter, purchase and
         * dismiss code.
         */
        override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
            val item = this@PluginPicker.pluginAdapter.getItem(i)

            if (item != null) {
                if (isPluginAccessible(item)) {
                    this@PluginPicker.logEvent("config", "free_apply")
                    applyPlugin(item)
                } else if (AdUnlock.isEnabled()) {
                    this@PluginPicker.unlockWithAd("selectWidget", PluginSelectedCallback(this@PluginItemClickListener, item))
                } else {
                    this@PluginPicker.currentSelected = i
                    this@PluginPicker.pluginAdapter.notifyDataSetChanged()
                    // Shows either the trial label, or the cached price, a space and the purchase
                    // string. If no price has loaded yet, the price part is empty.
                    this.button.typeText(if (this@PluginPicker.show_trial) home.getString(R.string.apply_free_trial) else "${BillingConfig.premiumPrice()} ${home.getString(R.string.purchase)}") { this.doNothing() }
                    this.applyView.isEnabled = true
                    // false marks this as a trial preview. The final outcome comes from the
                    // dismiss or purchase path.
                    this.preview(item.id, false)
                }
            }
        }
    }
}

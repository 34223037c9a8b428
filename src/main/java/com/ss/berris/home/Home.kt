/*
 * The launcher activity wires the console, the plugin area and the event bus together. onCreate
 * registers on the bus, builds the configurations, pipe manager and billing, and lets the subclass
 * set its layout. It then binds the console views and runs the theme hooks in a fixed order before
 * the prompt starts. Each entered line goes through onInput, which picks a pipe and passes it to
 * onEnter and doBeforeExecute, so subclasses can wrap or delay execution. Bus events for typeface,
 * font, text size, colours, console widget and preview end update the views from onCreate until
 * onDestroy.
 */
package com.ss.berris.home

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hacker.launcher.matrix2.R
import com.ryg.dynamicload.DLPlugin
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ITab
import com.ss.aris.open.pipes.PipeManager
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.FontChangedEvent
import com.ss.arison.event.ConsoleWidgetChangedEvent
import com.ss.arison.event.TextSizeChangedEvent
import com.ss.arison.events.TextColorEvent
import com.ss.arison.events.TypefaceEvent
import com.ss.arison.plugins.IPluginSetting
import com.ss.arison.plugins.PluginIcons
import com.ss.arison.plugins.PluginItem
import com.ss.arison.plugins.PluginSlotStore
import com.ss.berris.HomeEvent
import com.ss.berris.analytics.Analytics
import com.ss.berris.configs.instantrun.InstantRunWebFragment
import com.ss.berris.impl.Configurations
import com.ss.berris.impl.UnlockConfigs
import com.ss.berris.popup.WindowConfigDialog
import com.ss.berris.store.ApplyForFreeDialog
import com.ss.berris.store.EarnPointsDialog
import com.ss.berris.themes.ThemeStore
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import com.ss.views.CodingTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.console.io.IOHelper
import indi.shinado.piping.console.io.TextViewIOHelper
import indi.shinado.piping.pipes.impl.action.text.InstantRunFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * The launcher: a console that runs the typed lines as pipes, and a plugin area. It is also the
 * theme plugin that the settings configure.
 */
abstract class Home : AppCompatActivity(), DLPlugin, IPluginSetting {

    /**
     * Lets lambdas and anonymous objects refer to this activity as an AppCompatActivity.
     */
    val that: AppCompatActivity get() = this
    /**
     * Becomes true in onConsoleReady and never returns to false; only this class can set it.
     */
    var isSystemReady = false
        private set
    /**
     * Assigned at the start of onCreate; reading these lateinit fields before that throws.
     */
    lateinit var configurations: Configurations
    lateinit var pipeManager: PipeManager
    lateinit var inputTextView: TextView
    lateinit var promptTextView: CodingTextView
    /**
     * Kept nullable, and every use is a null-checked call, so a layout without console_display
     * just skips the echo and messages.
     */
    var displayView: TextView? = null
    var mIOHelper: IOHelper? = null
    private lateinit var billingManager: BillingManager
    /**
     * A handler on the main looper, handed out by getMainHandler for posting work to the UI
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy; without registration the @Subscribe methods
        // below would never be called.
        EventBus.getDefault().register(this)
        configurations = Configurations(this)
        pipeManager = PipeManager(this)
        billingManager = BillingManager(this)
        // The subclass sets its layout here, and every findViewById below depends on it.
        setContentView()
        inputTextView = findViewById(R.id.console_input)
        promptTextView = findViewById(R.id.console_prompt)
        displayView = findViewById(R.id.console_display)
        mIOHelper = TextViewIOHelper(inputTextView) { onInput(it) }
        // Shows the plugin stored for slot 1, or the default plugin from resources when none is
        // stored.
        showPlugin(slotPlugin(PLUGIN_SLOT))
        findViewById<View>(R.id.plugin_area).setOnClickListener {
            // An applied pick is stored and shown. Any other pick is only shown and the stored id
            // stays, so the next start shows the stored plugin again.
            PluginPicker(PLUGIN_SLOT, slotPlugin(PLUGIN_SLOT), this, billingManager)
                .showPluginPicker { id, applied -> if (applied) setPlugin(PLUGIN_SLOT, id) else showPlugin(id) }
        }
        findViewById<View>(R.id.btn_settings).setOnClickListener { WindowConfigDialog(this, this).show() }
        // The stored or default theme colour is applied after these hooks, so it replaces any
        // prompt colour they set unless setupThemeColor is overridden.
        onInitCreate()
        initTheme()
        onThemeLoaded()
        applyTypeface(getTypeface())
        // The THEME colour from the configurations, falling back to getDefaultTextColor, which is
        // white unless a subclass overrides it.
        setupThemeColor(configurations.getTextColor(ColorType.THEME, getDefaultTextColor(ColorType.THEME)))
        // A fresh start types the prompt out; a recreated activity, with saved state present, sets
        // the prompt at once and marks the console ready.
        if (savedInstanceState == null) startWithAnimation { } else startWithoutAnimation()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no further bus events are delivered to this
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    abstract fun setContentView()

    abstract fun getTypeface(): Typeface

    open fun onInitCreate() {}

    open fun initTheme() {
        // Reads the stored text size, or 11 when none is stored, and applies it through the same
        // handler as the bus event.
        onTextSizeChanged(TextSizeChangedEvent(configurations.getTextSize(11)))
    }

    open fun onThemeLoaded() {}

    open fun onThemeReset() {}

    open fun applyTypeface(typeface: Typeface) {}

    /**
     * Only the prompt takes the theme colour; the BASE colour goes to the input and display in
     * onTextColor.
     */
    open fun setupThemeColor(themeColor: Int) = promptTextView.setTextColor(themeColor)

    open fun getDefaultTextColor(type: ColorType): Int = Color.WHITE

    /**
     * Types the prompt, then runs then.
     */
    open fun startWithAnimation(then: () -> Unit) = promptTextView.typeText(getString(R.string.console_prompt)) { then() }

    open fun startWithoutAnimation() {
        promptTextView.text = getString(R.string.console_prompt)
        onConsoleReady()
    }

    fun onConsoleReady() {
        isSystemReady = true
    }

    fun getMainHandler(): Handler = mainHandler

    fun logConsoleMessage(msg: String) = Logger.d("Console", msg)

    fun refreshDisplay() {
        // Only requests a redraw, and does nothing when there is no display view.
        displayView?.invalidate()
    }

    /**
     * A "pipe://" script runs its pipe; any other text runs through the first instant run.
     */
    private fun onInput(line: String) {
        // The prompt and the line are echoed first, so unknown commands still appear in the
        // display.
        displayView?.append("${promptTextView.text}$line\n")
        val pipe = if (line.startsWith("pipe://")) {
            pipeManager.getPipeByScript(line)
        } else {
            val entity = InstantRunFactory.getInstantRun().firstOrNull()
                ?: InstantRunWebFragment.getDefaultEntities(this)[0]
            pipeManager.getPipeByScript(entity.executable)
        }
        if (pipe == null) {
            // Reached when the script does not parse or names an id with no base pipe; only ids 4
            // and 58 are registered in PipeManager.
            displayView?.append("$line: command not found\n")
        } else {
            onEnter(pipe, if (line.startsWith("pipe://")) "" else line)
        }
    }

    open fun onEnter(pipe: Pipe, input: String) {
        // Execution is handed to doBeforeExecute, which runs it at once here; an override can run
        // it later or not at all.
        doBeforeExecute { pipe.startExecution(input) }
    }

    open fun doBeforeExecute(doBeforeExecute: AdvanceConsole.DoBeforeExecute?) {
        doBeforeExecute?.then()
    }

    /**
     * Returns null here, so no view is placed in the terminal unless a subclass overrides this.
     */
    open fun displayViewInTerminal(view: View, pipe: Pipe): ITab? = null

    fun showPlugin(id: Int) {
        // Unknown ids fall back to the launcher icon through PluginIcons.
        findViewById<ImageView>(R.id.plugin_area).setImageResource(PluginIcons.getIconRes(id))
    }

    override fun setPlugin(slot: Int, id: Int) {
        // Stored first, so the slot keeps this id on the next start.
        PluginSlotStore(this).setPluginId(slot, id)
        showPlugin(id)
    }

    /**
     * A stored -1 means no plugin; then the slot1_default_id integer resource is used.
     */
    private fun slotPlugin(slot: Int): Int =
        PluginSlotStore(this).getPluginId(slot).takeIf { it != -1 } ?: resources.getInteger(R.integer.slot1_default_id)

    fun getCurrentPlugin(): DLPlugin = this

    fun isPremium(): Boolean = BillingManager.isPremium()

    open fun showPreview(method: String, preview: String) {
        Logger.d("Home", "preview $method: $preview")
        // The subclass layout must contain wallpaperPreview; the view is loaded with the preview
        // string and made visible.
        val image = findViewById<ImageView>(R.id.wallpaperPreview)
        WrapImageLoader.getInstance().displayImage(preview, image)
        image.visibility = View.VISIBLE
    }

    fun watchAdToUnlock(from: String, preview: String, preload: Boolean, then: (IConfigBridge.Status) -> Unit) {
        // The dialog's status goes straight to then; unlike tryFreeUnlock, nothing is recorded
        // here.
        EarnPointsDialog(this, from, preview, preload).showWithCallback(then)
    }

    /**
     * Offers a free unlock through an ad; once applied, the key is saved among the unlocked items.
     */
    fun tryFreeUnlock(showAd: Boolean, unlockKey: String, callback: StatusCallback) {
        ApplyForFreeDialog(this, unlockKey, "").showDialog(showAd) {
            // Only APPLIED records the key, but every status, applied or not, still reaches the
            // callback.
            if (it == IConfigBridge.Status.APPLIED) UnlockConfigs(this).addUnlockedItem(unlockKey)
            callback(it)
        }
    }

    /**
     * Shows the themes as cells; a tap hands the theme's id to the callback.
     */
    fun displayThemes(from: String, recyclerView: View, callback: ThemeSelectedCallback) {
        val themes = ThemeStore.getThemes(this)
        val list = recyclerView as RecyclerView
        // Three theme cells per row. Each cell shows only the theme's themeColor, and optInt gives
        // 0, a transparent drawable, when the theme has none.
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = object : BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.layout_tutorial_item, themes) {
            override fun convert(helper: BaseViewHolder, item: JSONObject) {
                helper.getView<ImageView>(R.id.item_image).setImageDrawable(ColorDrawable(item.optInt("themeColor")))
                // Boundary and tick are always hidden, so no cell ever appears selected.
                helper.setVisible(R.id.item_boundary, false).setVisible(R.id.item_tick, false)
            }
        }
        // Clicks come from a touch listener on the list, and the position indexes the same themes
        // list that the adapter shows.
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                Analytics.logEvent(this@Home, from, "theme")
                // optString gives an empty id when the theme has no "id".
                callback.onThemeSelected(themes[position].optString("id"))
            }
        })
    }

    @Subscribe
    fun onTypefaceEvent(event: TypefaceEvent) = applyTypeface(Typeface.createFromAsset(assets, event.typeface))

    @Subscribe
    fun onFontChanged(event: FontChangedEvent) = applyTypeface(Typeface.createFromAsset(assets, event.font))

    @Subscribe
    fun onTextSizeChanged(event: TextSizeChangedEvent) {
        // textSize is set in sp, so a size of 11 means 11sp; a missing display view is skipped.
        listOfNotNull(inputTextView, promptTextView, displayView).forEach { it.textSize = event.size.toFloat() }
    }

    @Subscribe
    fun onTextColor(event: TextColorEvent) {
        when (event.type) {
            // BASE colours the input and display and THEME colours only the prompt; PIPE, APP,
            // CONTACT and the terminal colours are ignored here.
            ColorType.BASE -> listOfNotNull(inputTextView, displayView).forEach { it.setTextColor(event.color) }
            ColorType.THEME -> setupThemeColor(event.color)
            else -> {}
        }
    }

    @Subscribe
    fun onConsoleWidgetChanged(event: ConsoleWidgetChangedEvent) = showPlugin(event.widgetId)

    @Subscribe
    fun onHomeEvent(event: HomeEvent) {
        // When a preview ends, onThemeReset lets a subclass restore its theme; other event types
        // are ignored.
        if (event.type == HomeEvent.PREVIEW_END) onThemeReset()
    }

    companion object {
        /**
         * The home screen uses a single plugin slot, number 1.
         */
        private const val PLUGIN_SLOT = 1
    }
}

fun interface ThemeSelectedCallback {
    fun onThemeSelected(id: String)
}

/**
 * A theme picked in the plugin picker closes its sheet.
 */
class DisplayThemesCallback(
    preview: (Int, Boolean) -> Unit,
    picker: PluginPicker,
    private val dialog: BottomSheetDialog
) : ThemeSelectedCallback {
    /**
     * Any selected theme closes the sheet, whatever its id.
     */
    override fun onThemeSelected(id: String) = dialog.dismiss()
}

/**
 * Answers true when the unlock was applied.
 */
class StatusCallback(private val callback: (Boolean) -> Unit) : (IConfigBridge.Status) -> Unit {
    override fun invoke(status: IConfigBridge.Status) = callback(status == IConfigBridge.Status.APPLIED)
}

class PluginSelectedCallback(
    private val listener: PluginPicker.PluginItemClickListener,
    private val item: PluginItem
) : (Boolean) -> Unit {
    /**
     * Only an applied result selects the plugin; false does nothing.
     */
    override fun invoke(applied: Boolean) {
        if (applied) listener.onPluginSelected(item)
    }
}

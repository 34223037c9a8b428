/*
 * Drives a terminal-style home screen. It lays out the terminal, loads its typeface and applies
 * theme colours, icon pack, keyboard settings and startup widgets, taken either from a saved theme
 * or from the built-in ThemeConfig and KeyboardConfig defaults. Settings are written to
 * configurations and announced on the EventBus, which this class also listens on so that it can
 * run pipes posted as StartPipeEvent scripts. Stored startup widgets run after the start sequence
 * finishes, with or without animation. Three point counters are read when the screen is created
 * and written back on every pause.
 */
package com.ss.terminal

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.iconpack.event.IconPackChangedEvent
import com.hacker.launcher.matrix2.R
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ITab
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.util.FileUtil
import com.ss.arison.StartPipeEvent
import com.ss.arison.a3is.A3isTutorialLauncher
import com.ss.arison.events.InputMethodEvent
import com.ss.arison.events.TextColorEvent
import com.ss.arison.plugins.PluginRegistry
import com.ss.berris.BannerHost
import com.ss.berris.PreviewHost
import com.ss.berris.UrlStarter
import com.ss.berris.WallpaperHost
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.news.WebviewActivity
import com.ss.berris.themes.ThemeStore
import com.ss.common.util.RandomUtils
import com.ss.views.TerminalLineView

import indi.shinado.piping.console.io.IOHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class A3isTerminalHome : A3isTutorialLauncher(), ITextureAris, WallpaperHost, UrlStarter, BannerHost, PreviewHost {

    /**
     * The hit, exe and coin counters are loaded in onInitCreate and saved in onPause; nothing in
     * this class changes them in between.
     */
    private var hitPoints: Int = 0
    private var exePoints: Int = 0
    private var coinPoints: Int = 0
    /**
     * Set in setContentView and replaced by applyTypeface; getTypeface depends on it being
     * non-null.
     */
    private var terminalTypeface: Typeface? = null

    /**
     * Looked up on first use by getBannerContainer and cached after that.
     */
    private var bannerContainer: ViewGroup? = null

    /**
     * Supplies the built-in default colours, icon pack, typeface and startup items whenever no
     * saved theme exists.
     */
    private val theme = com.ss.aris.ThemeConfig()

    // retries until the system is ready, then starts each stored widget one after another
    private fun scheduleStartItems() {
        // When the system is not ready, the else branch polls again every 750 ms with no retry
        // limit.
        if (isSystemReady) {
            // Splitting an empty string gives one empty entry, which mapNotNull drops, so nothing
            // starts; an entry that is not a number makes parseInt throw.
            val items = configurations.startUpItems.split(";")

            logConsoleMessage("start item: $items")
            val ids = items
                .mapNotNull {
                    if (it.isEmpty()) null else Integer.parseInt(it)
                }

            // Delays add up, so "3;7" starts widget 3 at 600 ms and widget 7 at 1200 ms, which
            // keeps the widget pipes from starting at the same moment.
            var delay = 0L
            ids.forEach { id ->
                delay += 600L
                getMainHandler().postDelayed({
                    // 58 is the pipe that shows a widget by its id
                    val pipe = pipeManager.getBasePipeById(58)
                    Pipe(pipe.getDefaultPipe())
                        .apply {
                            executable = "?widgetId=$id"
                        }
                        .startExecution()
                }, delay)
            }
        } else {
            getMainHandler().postDelayed({
                scheduleStartItems()
            }, 750)
        }
    }

    private fun applyStoredTheme() {
        // A saved theme takes priority, and everything in the else branch is skipped when one
        // exists.
        val json = ThemeStore.getSavedTheme(that)
        if (json != null) {
            ThemeApplier.applyTheme(that, json, "", true)
        } else {
            if (theme.iconPackConfig.isNotEmpty()) {
                // Malformed JSON in iconPackConfig makes the JSONObject constructor throw.
                val jsonObject = JSONObject(theme.iconPackConfig)
                if (jsonObject.has("iconPack")) {
                    configurations.iconPack = jsonObject.getString("iconPack")
                }
                if (jsonObject.has("iconPackColor")) {
                    configurations.setIconPackApplyColor(jsonObject.getBoolean("iconPackColor"))
                }
                EventBus.getDefault().post(IconPackChangedEvent())
            }

            // Each colour is first persisted and then broadcast, so listeners that read
            // configurations see the new value.
            fun setTextColorAndNotify(type: ITextureAris.ColorType, color: Int) {
                configurations.setTextColor(type, color)

                EventBus.getDefault().post(
                    TextColorEvent(
                        type,
                        color
                    )
                )
            }
            // TERMINAL_BAR and TERMINAL_BACKGROUND are not set here; getDefaultTextColor takes
            // those from resources instead.
            setTextColorAndNotify(ITextureAris.ColorType.BASE, theme.baseColor)
            setTextColorAndNotify(ITextureAris.ColorType.THEME, theme.themeColor)
            setTextColorAndNotify(ITextureAris.ColorType.PIPE, theme.pipeColor)
            setTextColorAndNotify(ITextureAris.ColorType.APP, theme.appColor)
            setTextColorAndNotify(ITextureAris.ColorType.CONTACT, theme.contactColor)

            logConsoleMessage("start item: ${theme.startUpItems}")
            if (theme.startUpItems.isNotEmpty()) {
                // Stored so that later calls to scheduleStartItems run the same widgets. These
                // ones start at once through onStartPipeEvent, without the 600 ms spacing.
                configurations.startUpItems = theme.startUpItems
                theme.startUpItems.split(";").mapNotNull { if (it.isEmpty()) null else Integer.parseInt(it) }.forEach { id ->
                    val script = PRI("pipe").addId(58).addExecutable("?widgetId=$id").toString()
                    EventBus.getDefault().post(StartPipeEvent(script))
                }
            }

            // shouldApplyKeyboard returns true, so the keyboard defaults are written on every
            // fallback.
            if (shouldApplyKeyboard()) {
                val keyboard = com.ss.aris.KeyboardConfig()
                configurations.keyboardButtonColor = keyboard.buttonColor
                configurations.keyboardBackground = keyboard.background
                configurations.keyboardTextColor = keyboard.textColor
                configurations.inputMethod = keyboard.inputMethod
                configurations.keyboardStyle = keyboard.style
                configurations.setDisplaySymbols(keyboard.displaySymbols)
                EventBus.getDefault().post(InputMethodEvent(keyboard.inputMethod))
            }
        }
    }

    override fun startWithAnimation(
        then: () -> Unit
    ) {
        logConsoleMessage("A3T stat with animate")
        // Inside the completion callback the console is marked ready, widgets are scheduled and
        // the divider line is revealed. The two divider labels become visible only in the reveal
        // callback, while the caller's then runs right after reveal is started.
        super.startWithAnimation {
            logConsoleMessage("A3T console view start finish")
            onConsoleReady()
            scheduleStartItems()
            findViewById<TerminalLineView>(R.id.result_div_lv).reveal {
                findViewById<View>(R.id.result_div_tv1).alpha = 1f
                findViewById<View>(R.id.result_div_tv2).alpha = 1f
            }
            then()
        }
    }

    override fun startWithoutAnimation() {
        super.startWithoutAnimation()
        // Without animation the labels are shown immediately instead of waiting for the reveal
        // callback.
        findViewById<TerminalLineView>(R.id.result_div_lv).reveal { }
        findViewById<View>(R.id.result_div_tv1).alpha = 1f
        findViewById<View>(R.id.result_div_tv2).alpha = 1f
        scheduleStartItems()
    }

    override fun initTheme() {
        super.initTheme()
        // apply the theme bundled in the assets
        FileUtil.getStringFromAssets(that, "theme.json")
            ?.let { ThemeApplier.applyThemeJson(that, it, "") }
    }

    override fun onTutorialFinished() {
        super.onTutorialFinished()
    }

    override fun displayViewInTerminal(
        view: View,
        pipe: Pipe
    ): ITab? {
        return null
    }

    override fun doBeforeExecute(
        doBeforeExecute: AdvanceConsole.DoBeforeExecute?
    ) {
        // Each execution waits 1 s, shows a plugin whose id is picked from PluginRegistry by an
        // index from RandomUtils, and only then continues through doBeforeExecute.
        getMainHandler().postDelayed({
            showPlugin(PluginRegistry.ids().let { it[RandomUtils.random(it.size, 0)] })
            doBeforeExecute?.then()
        }, 1000)
    }

    private fun shouldApplyKeyboard(): Boolean {
        return true
    }

    override fun getBannerContainer(): ViewGroup? {
        // A failed lookup is swallowed and leaves the cache null, so the next call tries again.
        if (bannerContainer == null) {
            try {
                bannerContainer = findViewById(R.id.banner_placeholder)

            } catch (e: Exception) {
            }
        }
        return bannerContainer
    }

    override fun onThemeLoaded() {
        super.onThemeLoaded()
        applyStoredTheme()
    }

    override fun getDefaultTextColor(
        type: ITextureAris.ColorType
    ): Int {
        // BASE and any other type not listed here use the superclass default.
        return when (type) {
            ITextureAris.ColorType.APP -> theme.appColor
            ITextureAris.ColorType.CONTACT -> theme.contactColor
            ITextureAris.ColorType.PIPE -> theme.pipeColor
            ITextureAris.ColorType.THEME -> theme.themeColor
            ITextureAris.ColorType.TERMINAL_BAR -> that.resources.getColor(R.color.terminal_bar_color)
            ITextureAris.ColorType.TERMINAL_BACKGROUND -> that.resources.getColor(R.color.terminal_console_color)
            else -> super.getDefaultTextColor(type)
        }
    }

    override fun getTypeface(): Typeface {
        // Throws a NullPointerException if called before setContentView has loaded the typeface.
        return terminalTypeface!!
    }

    override fun applyTypeface(
        typeface: Typeface
    ) {
        // The font goes to the input line, the prompt, the IO helper when it is Configurable, and
        // the display view; the display is then refreshed so that existing text picks up the new
        // font.
        super.applyTypeface(typeface)

        terminalTypeface = typeface
        inputTextView.typeface = typeface
        promptTextView.typeface = typeface

        (mIOHelper as? IOHelper.Configurable)?.setTypeface(typeface)
        displayView?.setTypeface(typeface)

        refreshDisplay()
    }

    override fun onEnter(
        pipe: Pipe,
        input: String
    ) {
        super.onEnter(pipe, input)
    }

    override fun onInitCreate() {
        super.onInitCreate()
        // The check_default_theme flag makes the default theme apply only on first use, and only
        // when ThemeStore returns one.
        if (configurations.isFirstTimeUsing("check_default_theme")) {
            ThemeStore.getDefaultTheme(that).also {
                if (it != null) ThemeApplier.applyTheme(that, it, "");
            }
        }

        hitPoints = configurations.getUserPoints("hits")
        exePoints = configurations.getUserPoints("exe")
        coinPoints = configurations.getUserPoints("coins")
    }

    override fun onPause() {
        super.onPause()
        // The counters are persisted on every pause, so the last values held in memory survive the
        // process being killed.
        configurations.updateUserPoints("hits", hitPoints)
        configurations.updateUserPoints("exe", exePoints)
        configurations.updateUserPoints("coins", coinPoints)
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe
    fun onStartPipeEvent(
        ev: StartPipeEvent
    ) {
        // A script that resolves to no pipe is ignored.
        val pipe = pipeManager.getPipeByScript(ev.script)
        if (pipe != null) {
            pipe.startExecution()
        }
    }

    override fun onDismiss() {}

    override fun getLoadingWallpaperView(): View {
        return findViewById(R.id.loading_wallpaper_view)
    }

    override fun onThemeReset() {
        super.onThemeReset()
        applyStoredTheme()
    }

    override fun setContentView() {
        setContentView(R.layout.home_terminal)

        // The asset path comes from configurations, with theme.typeface as the default;
        // createFromAsset throws if that asset is missing.
        terminalTypeface = Typeface.createFromAsset(
            that.assets,
            configurations.getTerminalTypeface(theme.typeface)
        )
    }

    override fun setupThemeColor(
        themeColor: Int
    ) {
        super.setupThemeColor(themeColor)
        // Tints the divider line and both labels so that they follow theme colour changes.
        findViewById<TerminalLineView>(R.id.result_div_lv).setColor(themeColor)
        findViewById<TextView>(R.id.result_div_tv1).setTextColor(themeColor)
        findViewById<TextView>(R.id.result_div_tv2).setTextColor(themeColor)
    }
    
    override fun start(
        url: String
    ) {
        // URLs open in the app's own WebviewActivity rather than an external browser.
        WebviewActivity.start(that, url)
    }

    override fun getWallpaperPreview(): View {
        return findViewById(R.id.wallpaperPreview)
    }

    override fun showPreview(
        method: String,
        preview: String
    ) {
        super.showPreview(
            method,
            preview
        )
    }
}

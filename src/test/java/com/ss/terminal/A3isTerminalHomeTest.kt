/*
 * Robolectric tests for the terminal home activity. They cover its layout and typeface, storing
 * the default theme and keyboard settings on first start, and applying a saved theme with its
 * start-up widgets. Typed input is handled either as a web search through the first instant run or
 * as a pipe script. Further tests cover typeface and colour handling, points kept in preferences,
 * the host views and URL start, and the PRI string round trip. Themes are written with
 * ThemeApplier before launch, and posted events are read back through LauncherRule.
 */
package com.ss.terminal

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hacker.launcher.matrix2.R
import com.ss.aris.KeyboardConfig
import com.ss.aris.ThemeConfig
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.StartPipeEvent
import com.ss.arison.events.TextColorEvent
import com.ss.arison.events.TypefaceEvent
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.news.WebviewActivity
import com.ss.testing.LauncherRule
import com.ss.views.TerminalLineView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class A3isTerminalHomeTest {

    @get:Rule
    val rule = LauncherRule()

    /**
     * Resource id that the plugin area's current drawable was created from.
     */
    private fun pluginShown(home: A3isTerminalHome) =
        shadowOf((home.findViewById<ImageView>(R.id.plugin_area)).drawable).createdFromResId

    private fun icon(id: Int) = com.ss.arison.plugins.PluginIcons.getIconRes(id)

    private fun saveTheme(json: String) {
        ThemeApplier.applyThemeJson(RuntimeEnvironment.getApplication(), json, "test")
        // Clears events posted while saving, so posted() holds only those from the launch.
        rule.events.clear()
    }

    @Test
    fun startShowsHomeLayoutInItsTypeface() {
        val home = rule.launch(animate = true)
        assertTrue(home.findViewById<View>(R.id.result_div_lv) is TerminalLineView)
        assertTrue(home.findViewById<View>(R.id.result_div_tv1) is TextView)
        assertTrue(home.findViewById<View>(R.id.result_div_tv2) is TextView)
        rule.idle(1000)
        // The animated launch brings the divider text to full opacity within 1000 ms.
        assertEquals(1f, home.findViewById<View>(R.id.result_div_tv1).alpha)
        // The expected font is the asset named by the configured terminal typeface, with
        // ThemeConfig's default as fallback; the input text uses the same instance.
        val expected = Typeface.createFromAsset(home.assets, home.configurations.getTerminalTypeface(ThemeConfig().typeface))
        assertEquals(expected, home.getTypeface())
        assertSame(home.getTypeface(), home.inputTextView.typeface)
    }

    @Test
    fun firstStartStoresThemeConfigAndStartsItsWidgets() {
        val home = rule.launch()
        val theme = ThemeConfig()
        assertEquals(theme.baseColor, home.configurations.getTextColor(ColorType.BASE, 0))
        assertTrue(rule.posted<TextColorEvent>().any { it.type == ColorType.CONTACT && it.color == theme.contactColor })
        assertEquals(KeyboardConfig().background, home.configurations.getKeyboardBackground())
        // The keyboard background is written to internal_configs on first start, not only read
        // from defaults.
        assertTrue(home.getSharedPreferences("internal_configs", 0).contains("keyboard_background"))
        // Start-up widgets change on a 600 ms step: icon 3, then 0, then 3 again.
        assertEquals(icon(3), pluginShown(home))
        rule.idle(600)
        assertEquals(icon(0), pluginShown(home))
        rule.idle(600)
        assertEquals(icon(3), pluginShown(home))
    }

    @Test
    fun savedThemeIsAppliedAndReappliedOnReset() {
        // -16776961 is Color.BLUE as ARGB. Start-up items 3 and 7 are shown in turn, with the
        // empty entry skipped.
        saveTheme("""{"id":"t","baseColor":-16776961,"startUpItems":"3;;7;"}""")
        val home = rule.launch()
        assertEquals(Color.BLUE, home.configurations.getTextColor(ColorType.BASE, 0))
        // The saved theme replaces the defaults, so no event carries the default base colour.
        assertTrue(rule.posted<TextColorEvent>().none { it.color == ThemeConfig().baseColor })
        rule.idle(600)
        assertEquals(icon(3), pluginShown(home))
        rule.idle(600)
        assertEquals(icon(7), pluginShown(home))
        home.configurations.setTextColor(ColorType.BASE, Color.RED)
        // Reset re-applies the saved theme, undoing the red set just before.
        home.onThemeReset()
        assertEquals(Color.BLUE, home.configurations.getTextColor(ColorType.BASE, 0))
    }

    @Test(expected = NumberFormatException::class)
    fun nonNumericStartUpItemThrows() {
        // The non-numeric item "x" makes the launch throw NumberFormatException.
        saveTheme("""{"startUpItems":"3;x"}""")
        rule.launch()
    }

    @Test
    fun typedTextSearchesThroughTheFirstInstantRunAfterARandomPlugin() {
        val home = rule.launch()
        rule.idle(2000)
        home.inputTextView.text = "hello world"
        home.inputTextView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        rule.idle(900)
        // Nothing has started 900 ms after Enter; the search starts by 1100 ms.
        assertNull(shadowOf(home).nextStartedActivity)
        rule.idle(200)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
        // Spaces in the typed text become '+' in the query of the first instant run.
        assertEquals("https://www.google.com/search?q=hello+world", intent.getStringExtra("url"))
        assertTrue(home.displayView!!.text.contains("hello world"))
    }

    @Test
    fun typedPipeScriptRunsItsPipeAndUnknownScriptsDoNothing() {
        val home = rule.launch()
        rule.idle(2000)
        // A PRI string for pipe id 58 with "?widgetId=9" sets the plugin area to icon 9. A
        // StartPipeEvent for the unknown id 99 leaves it unchanged.
        home.inputTextView.text = PRI("pipe").addId(58).addExecutable("?widgetId=9").toString()
        home.inputTextView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        rule.idle(1100)
        assertEquals(icon(9), pluginShown(home))
        EventBus.getDefault().post(StartPipeEvent(PRI("pipe").addId(99).addExecutable("?widgetId=2").toString()))
        assertEquals(icon(9), pluginShown(home))
    }

    @Test
    fun typefaceEventAppliesTheAssetFontToTheConsole() {
        val home = rule.launch()
        val before = home.getTypeface()
        EventBus.getDefault().post(TypefaceEvent("digital.ttf"))
        // The event loads a new typeface and shares it with the input, prompt and display views.
        assertNotSame(before, home.getTypeface())
        listOf(home.inputTextView, home.promptTextView, home.displayView!!).forEach { assertSame(home.getTypeface(), it.typeface) }
    }

    @Test
    fun themeColourAndDefaultColours() {
        val home = rule.launch()
        home.setupThemeColor(Color.MAGENTA)
        // The theme colour goes to the divider background and the second divider text.
        assertEquals(Color.MAGENTA, (home.findViewById<View>(R.id.result_div_lv).background as ColorDrawable).color)
        assertEquals(Color.MAGENTA, home.findViewById<TextView>(R.id.result_div_tv2).currentTextColor)
        assertEquals(ThemeConfig().appColor, home.getDefaultTextColor(ColorType.APP))
        assertEquals(home.getColor(R.color.terminal_bar_color), home.getDefaultTextColor(ColorType.TERMINAL_BAR))
        assertEquals(Color.WHITE, home.getDefaultTextColor(ColorType.BASE))
    }

    @Test
    fun pointsSurviveANewActivity() {
        // Points are stored under "points_" plus the kind and are read back by a second activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("internal_configs", 0).edit().putInt("points_coins", 7).commit()
        rule.launch()
        assertEquals(7, rule.launch().configurations.getUserPoints("coins"))
    }

    @Test
    fun hostViewsAndUrls() {
        val home = rule.launch()
        assertSame(home.findViewById(R.id.banner_placeholder), home.getBannerContainer())
        assertSame(home.findViewById(R.id.loading_wallpaper_view), home.getLoadingWallpaperView())
        assertSame(home.findViewById(R.id.wallpaperPreview), home.getWallpaperPreview())
        home.showPreview("wallpaper", "drawable://window_img_2")
        val preview = home.getWallpaperPreview() as ImageView
        assertEquals(View.VISIBLE, preview.visibility)
        assertEquals(R.drawable.window_img_2, shadowOf(preview.drawable).createdFromResId)
        home.start("https://example.org")
        // start passes the URL as the "url" extra.
        assertEquals("https://example.org", shadowOf(home).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun priRoundTrip() {
        // Spaces and '&' in the executable survive toString and parse, while a plain URL parses to
        // null.
        val pri = PRI.parse(PRI("pipe").addId(4).addExecutable("https://a.b/?q=x y&z").toString())!!
        assertEquals(4, pri.id)
        assertEquals("https://a.b/?q=x y&z", pri.executable)
        assertNull(PRI.parse("https://a.b"))
    }
}

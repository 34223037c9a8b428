/*
 * Applies a theme given as a JSON object, or as text that is parsed first. Malformed text throws
 * before anything is written. Only keys present in the theme change anything, so a partial theme
 * overrides just its own fields and leaves every other setting as it was.
 */
package com.ss.berris.configs

import android.content.Context
import app.iconpack.event.IconPackChangedEvent
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.arison.events.TextColorEvent
import com.ss.arison.events.TypefaceEvent
import com.ss.berris.impl.Configurations
import com.ss.berris.themes.ThemeStore
import com.ss.common.Logger
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus

/**
 * Writes a theme's colours, typeface, icon pack and start-up items into the configurations and
 * posts the matching events. An applied theme, unlike a restored one, becomes the saved theme.
 */
object ThemeApplier {

    /**
     * Only these five colour types can come from a theme; TERMINAL_BAR and TERMINAL_BACKGROUND are
     * never set here.
     */
    private val colorKeys = mapOf(
        ColorType.BASE to "baseColor",
        ColorType.THEME to "themeColor",
        ColorType.PIPE to "pipeColor",
        ColorType.APP to "appColor",
        ColorType.CONTACT to "contactColor"
    )

    fun applyThemeJson(context: Context, text: String, source: String) = applyTheme(context, JSONObject(text), source)

    fun applyTheme(context: Context, theme: JSONObject, source: String, restore: Boolean = false) {
        Logger.d("ThemeApplier", "apply ${theme.optString("id")} from $source, restore: $restore")
        val configurations = Configurations(context)
        val bus = EventBus.getDefault()
        // A theme with only "themeColor" stores THEME and posts a single TextColorEvent; getInt
        // throws on a value that is not a number.
        colorKeys.forEach { (type, key) ->
            if (theme.has(key)) {
                val color = theme.getInt(key)
                configurations.setTextColor(type, color)
                bus.post(TextColorEvent(type, color))
            }
        }
        if (theme.has("typeface")) {
            configurations.setTerminalTypeface(theme.getString("typeface"))
            bus.post(TypefaceEvent(theme.getString("typeface")))
        }
        if (theme.has("iconPack")) {
            configurations.iconPack = theme.getString("iconPack")
            // optBoolean gives false when iconPackColor is missing, so a theme that names a pack
            // without that key turns icon colouring off.
            configurations.setIconPackApplyColor(theme.optBoolean("iconPackColor"))
            bus.post(IconPackChangedEvent())
        }
        // Start-up items are only stored; no event is posted for them.
        if (theme.has("startUpItems")) {
            configurations.startUpItems = theme.getString("startUpItems")
        }
        // A restore skips saving, so re-applying a stored theme does not write it back again.
        if (!restore) {
            ThemeStore.saveTheme(context, theme)
        }
    }
}

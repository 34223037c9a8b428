package com.ss.berris.themes

import android.content.Context
import com.ss.aris.ThemeConfig
import com.ss.aris.open.util.FileUtil
import indi.shinado.piping.config.InternalConfigs
import org.json.JSONObject

/**
 * The themes the launcher holds: the one bundled with it and the one last applied.
 */
object ThemeStore {

    private const val KEY_SAVED = "saved_theme"

    fun getSavedTheme(context: Context): JSONObject? = InternalConfigs(context).getString(KEY_SAVED, null)?.let { JSONObject(it) }

    fun saveTheme(context: Context, theme: JSONObject) = InternalConfigs(context).set(KEY_SAVED, theme.toString())

    /**
     * A theme package's default theme, applied on the first start; this launcher ships none.
     */
    fun getDefaultTheme(context: Context): JSONObject? = FileUtil.getStringFromAssets(context, "default_theme.json")?.let { JSONObject(it) }

    fun getThemes(context: Context): List<JSONObject> {
        val bundled = getDefaultTheme(context) ?: JSONObject().put("id", "default").put("themeColor", ThemeConfig().themeColor)
        return listOfNotNull(bundled, getSavedTheme(context))
    }
}

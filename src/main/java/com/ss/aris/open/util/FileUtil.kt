package com.ss.aris.open.util

import android.content.Context
import java.io.IOException

object FileUtil {

    /**
     * The text of an asset, or null when there is no such asset.
     */
    fun getStringFromAssets(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}

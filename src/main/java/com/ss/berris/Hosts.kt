/*
 * Small contracts between launcher parts: a home event type, and hosts that supply banner and
 * wallpaper views, show previews or open URLs.
 */
package com.ss.berris

import android.view.View
import android.view.ViewGroup

class HomeEvent(val type: Int) {
    companion object {
        const val PREVIEW_END = 1
    }
}

interface BannerHost {
    fun getBannerContainer(): ViewGroup?
}

interface WallpaperHost {
    fun getLoadingWallpaperView(): View
    fun getWallpaperPreview(): View
}

interface PreviewHost {
    fun showPreview(method: String, preview: String)
    fun onDismiss()
}

interface UrlStarter {
    fun start(url: String)
}

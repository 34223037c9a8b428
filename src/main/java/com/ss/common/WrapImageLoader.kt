/*
 * One shared loader instance sets an ImageView's image from a string uri.
 */
package com.ss.common

import android.net.Uri
import android.widget.ImageView

/**
 * Shows "drawable://<name or id>" resources and file or content uris in image views.
 */
class WrapImageLoader private constructor() {

    fun displayImage(uri: String, imageView: ImageView) {
        if (uri.startsWith(DRAWABLE)) {
            val name = uri.removePrefix(DRAWABLE)
            val id = name.toIntOrNull()
                ?: imageView.resources.getIdentifier(name, "drawable", imageView.context.packageName)
            if (id != 0) imageView.setImageResource(id)
        } else if (uri.isNotEmpty()) {
            imageView.setImageURI(Uri.parse(uri))
        }
    }

    companion object {
        private const val DRAWABLE = "drawable://"
        private val instance = WrapImageLoader()

        fun getInstance() = instance
    }
}

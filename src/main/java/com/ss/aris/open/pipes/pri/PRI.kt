/*
 * Builds and parses pipe addresses: toString URL-encodes the executable after the scheme and id,
 * and parse reverses this with a regex and URLDecoder.
 */
package com.ss.aris.open.pipes.pri

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * A pipe's address: "pipe://id=58/exe=<url-encoded executable>".
 */
class PRI(private val scheme: String) {

    var id = 0
    var executable = ""

    fun addId(id: Int): PRI {
        this.id = id
        return this
    }

    fun addExecutable(executable: String): PRI {
        this.executable = executable
        return this
    }

    override fun toString(): String = "$scheme://id=$id/exe=" + URLEncoder.encode(executable, "utf-8")

    companion object {
        private val FORMAT = Regex("^(\\w+)://id=(\\d+)/exe=(.*)$", RegexOption.DOT_MATCHES_ALL)

        /**
         * Null when the text is not a pipe address.
         */
        fun parse(text: String): PRI? {
            val match = FORMAT.find(text) ?: return null
            val (scheme, id, exe) = match.destructured
            // An id with too many digits for an Int makes toInt throw instead of parse returning
            // null.
            return PRI(scheme).addId(id.toInt()).addExecutable(URLDecoder.decode(exe, "utf-8"))
        }
    }
}

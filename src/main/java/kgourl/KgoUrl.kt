/*
 * Wraps a mutable URI with query helpers. parameters and setParameter both split the raw query on
 * '&' and decode names and values as UTF-8 form encoding.
 */
package kgourl

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

class KgoUrl(private var uri: URI) {

    val query: String? get() = uri.rawQuery

    /**
     * A URL is internal only when both its scheme and its host equal those given to
     * KgoUrlCreator.init.
     */
    fun isExternal() = uri.scheme != KgoUrlCreator.scheme || uri.host != KgoUrlCreator.host

    fun parameters(): Map<String, List<String>> =
        fields().groupBy({ decode(it.substringBefore('=')) }, { decode(it.substringAfter('=', "")) })

    fun setParameter(name: String, value: String) {
        // Drops every field whose decoded name matches and then appends the encoded pair, so
        // setting a to 2 turns a=1&b into b&a=2.
        val fields = fields().filter { decode(it.substringBefore('=')) != name } + (encode(name) + "=" + encode(value))
        val fragment = uri.rawFragment?.let { "#$it" }.orEmpty()
        // Rebuilds the URI from the text before any '?' or '#' and keeps the fragment.
        uri = URI(uri.toString().substringBefore('#').substringBefore('?') + "?" + fields.joinToString("&") + fragment)
    }

    /**
     * For /news/home this gives home; a path ending in '/' gives null.
     */
    fun pageName(): String? = uri.path?.substringAfterLast('/')?.takeIf { it.isNotEmpty() }

    /**
     * A null query, or empty pieces such as those in a&&b, produce no fields.
     */
    private fun fields() = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")

    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8")

}

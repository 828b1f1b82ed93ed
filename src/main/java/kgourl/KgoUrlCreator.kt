/*
 * Holds the scheme and host that the application sets at startup and builds KgoUrls against them.
 */
package kgourl

import java.net.URI

object KgoUrlCreator {

    var scheme: String? = null

    var host: String? = null

    fun init(scheme: String, host: String) {
        this.scheme = scheme
        this.host = host
    }

    /**
     * Null where the text is no URL; a relative URL resolves against scheme://host/.
     */
    fun create(url: String): KgoUrl? =
        try {
            KgoUrl(URI("$scheme://$host/").resolve(url))
        } catch (e: IllegalArgumentException) {
            null
        }

}

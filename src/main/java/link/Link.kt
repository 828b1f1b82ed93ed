/*
 * Parses link text into a ParsedLink whose url is set only for absolute URIs.
 */
package link

import java.net.URI
import java.net.URISyntaxException

class Link {

    companion object {

        /**
         * Null where the text is no link; a relative link has no URL of its own.
         */
        @JvmStatic
        fun parse(url: String): ParsedLink? {
            val uri = try { URI(url) } catch (e: URISyntaxException) { return null }
            return ParsedLink(if (uri.isAbsolute) uri.toString() else null)
        }

    }

}

class ParsedLink(val url: String?)

class LinkPayload(val url: String?)

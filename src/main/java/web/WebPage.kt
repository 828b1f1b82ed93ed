package web

/**
 * A web page by its URL. The two nulls and the int of the Java caller are kept only for its call's shape.
 */
class WebPage(val url: String, first: Any?, second: Any?, defaults: Int)

/*
 * Gives the page a navigation target opens, and collectNavigation views this url.
 */
package web

class WebPage(val url: String)

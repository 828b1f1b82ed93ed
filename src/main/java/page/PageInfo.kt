/*
 * Names the page that a navigation request shows, and BridgeViewBinder displays this name.
 */
package page

class PageInfo(val name: String)

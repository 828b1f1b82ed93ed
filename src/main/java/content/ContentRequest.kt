/*
 * Holds the text the screen shows as an alert dialog's message.
 */
package content

class ContentRequest(val text: String)

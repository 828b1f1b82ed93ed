/*
 * Describes what covers the screen; as a data class, two overlays of the same type compare equal.
 */
package screen

enum class OverlayType { FocusLost }

data class ScreenOverlay(val type: OverlayType)

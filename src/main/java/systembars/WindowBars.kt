/*
 * Stops the system from drawing a contrast scrim behind the navigation bar, on API 29 and later.
 */
package systembars

import android.view.Window

import androidx.annotation.RequiresApi

object WindowBars {

    @RequiresApi(29)
    fun configure(window: Window) {
        window.isNavigationBarContrastEnforced = false
    }

}

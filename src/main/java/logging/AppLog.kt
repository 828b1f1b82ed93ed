/*
 * Writes debug messages to Logcat under the AppLog tag, which is where the tests look for them.
 */
package logging

import android.util.Log

object AppLog {

    fun debug(message: String) {
        Log.d("AppLog", message)
    }

}

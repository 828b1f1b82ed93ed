/*
 * Requests runtime permissions with a fresh request code each time and keeps the callback under
 * that code until handleResult delivers the outcome and removes it.
 */
package permissions

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import logging.AppLog

class PermissionCallback {
    fun onResult(granted: Boolean) = AppLog.debug("Permission granted: $granted")
}

object PermissionRequester {

    private val callbacks = mutableMapOf<Int, PermissionCallback>()
    private var nextRequestCode = 1

    fun request(activity: Activity, permission: String, callback: PermissionCallback) {
        // Codes start at 1 and rise by one per request, so two pending requests never share a
        // callback.
        val requestCode = nextRequestCode++
        callbacks[requestCode] = callback
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    fun handleResult(grantResults: IntArray, requestCode: Int) {
        // An empty result, as for an interrupted request, counts as denied, and so does any single
        // denial among several permissions.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // An unknown or already handled code finds no callback and is ignored.
        callbacks.remove(requestCode)?.onResult(granted)
    }

}

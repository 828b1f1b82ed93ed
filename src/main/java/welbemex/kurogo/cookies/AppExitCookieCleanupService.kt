/*
 * A started, unbindable service whose isRunning flag is true from onCreate to onDestroy. When the
 * app's task is removed, it clears the session cookies and stops itself.
 */
package welbemex.kurogo.cookies

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.webkit.CookieManager

/**
 * Clears the session cookies when the app's task is removed.
 */
class AppExitCookieCleanupService : Service() {

    companion object {
        var isRunning = false
            private set
    }

    override fun onCreate() {
        super.onCreate()
        isRunning = true
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Removes only cookies without an expiry; a cookie with an Expires attribute stays, as
        // kept=2 does in the test.
        CookieManager.getInstance().removeSessionCookies(null)
        stopSelf()
    }

    override fun onDestroy() {
        isRunning = false
        super.onDestroy()
    }

}

package welbemex.kurogo.activity

import activityresult.ActivityResultEvent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView

import coordinator.ModuleEvent

import kgourl.KgoUrlCreator

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import screen.OverlayType
import screen.ScreenOverlay

import welbemex.kurogo.R
import welbemex.kurogo.cookies.AppExitCookieCleanupService

@RunWith(RobolectricTestRunner::class)
class ModuleActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun ModuleActivity.page() = viewModel.screen().currentPage.value!!

    @Test
    fun deepLinkShowsItsPageAndIsMarkedInternal() {
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("kurogo://module.app/news/home?x=1"))).get()

        assertEquals("home", activity.findViewById<TextView>(R.id.page_name)!!.text.toString())
        val parameters = activity.page().url.parameters()
        assertEquals(listOf("internal"), parameters["_kgourl_type"])
        assertEquals(listOf("internal"), parameters["_kgourl_navigationparent"])
        assertFalse(activity.window.isNavigationBarContrastEnforced)
    }

    @Test
    fun urlExtraAndNewIntentsOpenTheirUrls() {
        val controller = launch(Intent().putExtra("url", "kurogo://module.app/a/extra"))
        val activity = controller.get()
        assertEquals("kurogo://module.app/a/extra", activity.page().url.toString())

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kurogo://module.app/b/next?_kgourl_type=x&_kgourl_navigationparent=current")))
        controller.newIntent(Intent())
        idle()
        assertEquals("next", activity.page().page.name)
        assertEquals(listOf("x"), activity.page().url.parameters()["_kgourl_type"])
        assertEquals(listOf("internal"), activity.page().url.parameters()["_kgourl_navigationparent"])
    }

    @Test
    fun handleIntentThrowsBeforeKgoUrlCreatorIsInitialised() {
        val activity = launch().get()
        KgoUrlCreator.host = null
        assertThrows(Exception::class.java) { activity.handleIntent(Intent()) }
    }

    @Test
    fun backPressClosesTheModule() {
        val activity = launch().get()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationPermissionIsRequestedAndItsResultReachesTheCallback() {
        val activity = launch().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(ShadowLog.getLogsForTag("AppLog").any { it.msg == "Permission granted: true" })
    }

    @Test
    fun activityResultsArePostedToTheModule() {
        val activity = launch().get()
        val intent = Intent("pick")
        val data = Intent("picked")
        activity.startActivityForResult(intent, 42)
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data)
        assertEquals(ActivityResultEvent(42, Activity.RESULT_OK, data), activity.viewModel.activityResults().events.tryReceive().getOrNull())
    }

    @Test
    fun resumeStartsCookieCleanupOnlyWhenEnabledAndNotRunning() {
        val controller = launch()
        val app = shadowOf(controller.get().application)
        assertEquals(AppExitCookieCleanupService::class.java.name, app.nextStartedService.component!!.className)

        val service = Robolectric.buildService(AppExitCookieCleanupService::class.java).create()
        controller.pause().resume()
        assertNull(app.nextStartedService)
        service.destroy()

        val metaData = shadowOf(controller.get().packageManager).getInternalMutablePackageInfo("welbemex.kurogo").applicationInfo!!.metaData
        metaData.putString("IsEnabledAggressiveSessionCookieClearance", "false")
        controller.pause().resume()
        metaData.remove("IsEnabledAggressiveSessionCookieClearance")
        controller.pause().resume()
        assertNull(app.nextStartedService)
    }

    @Test
    fun cookieCleanupClearsSessionCookiesWhenTheTaskIsRemoved() {
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://module.app", "session=1")
        cookies.setCookie("https://module.app", "kept=2; Expires=Fri, 01 Jan 2100 00:00:00 GMT")
        val service = Robolectric.buildService(AppExitCookieCleanupService::class.java).create()
        service.get().onTaskRemoved(null)
        assertEquals("kept=2", cookies.getCookie("https://module.app"))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertFalse(AppExitCookieCleanupService.isRunning)
    }

    @Test
    fun focusLossCoversTheContentUntilFocusReturns() {
        val activity = launch().get()
        val overlay = activity.findViewById<View>(R.id.overlay)!!
        activity.onWindowFocusChanged(false)
        idle()
        assertEquals(ScreenOverlay(OverlayType.FocusLost), activity.viewModel.screen().overlay.value)
        assertEquals(View.VISIBLE, overlay.visibility)
        activity.onWindowFocusChanged(true)
        idle()
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun sharedStateEventsApplyWhileStarted() {
        val controller = launch().pause().stop()
        val activity = controller.get()
        activity.sharedStateLazy.value.events.value = ModuleEvent { it.title = "applied" }
        assertNotEquals("applied", activity.title)
        controller.start()
        assertEquals("applied", activity.title)
    }

}

/*
 * Robolectric tests that launch ModuleActivity and check how it wires the module together: deep
 * links and url extras, back navigation, permissions, activity results, cookie cleanup, focus
 * overlays, shared events, dialogs, link payloads and the URL rules. launch runs the activity
 * through its full setup and then drains the main looper, so queued coroutine work is done before
 * any assertion. Each test gets a fresh application whose onCreate starts Koin, so tearDown must
 * stop Koin again.
 */
package welbemex.kurogo.activity

import actions.ActionViewModel
import actions.ActionViewModel.Action
import actions.ActionViewModel.UiState

import activityresult.ActivityResultEvent

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView

import androidx.lifecycle.viewModelScope

import content.ContentRequest

import coordinator.ModuleEvent

import kgourl.KgoUrlCreator

import kotlinx.coroutines.runBlocking

import link.LinkPayload

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

import screen.OverlayType
import screen.ScreenOverlay

import welbemex.kurogo.R
import welbemex.kurogo.cookies.AppExitCookieCleanupService

@RunWith(RobolectricTestRunner::class)
class ModuleActivityTest {

    @After
    fun tearDown() {
        // Without this, the next test's startKoin would fail because Koin is already started.
        stopKoin()
    }

    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup().also { idle() }

    /**
     * Runs everything queued on the main looper, such as the channel and state-flow collectors.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Throws if no page has been set yet.
     */
    private fun ModuleActivity.page() = viewModel.screen().currentPage.value!!

    @Test
    fun deepLinkShowsItsPageAndIsMarkedInternal() {
        // The path /news/home names the page home, and the link's own query is only x=1.
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("moduleapp://module.app/news/home?x=1"))).get()

        assertEquals("home", activity.findViewById<TextView>(R.id.page_name)!!.text.toString())
        val parameters = activity.page().url.parameters()
        // Both marker parameters are added with the value internal.
        assertEquals(listOf("internal"), parameters["_kgourl_type"])
        assertEquals(listOf("internal"), parameters["_kgourl_navigationparent"])
        // Launching also turns off navigation bar contrast enforcement.
        assertFalse(activity.window.isNavigationBarContrastEnforced)
    }

    @Test
    fun urlExtraAndNewIntentsOpenTheirUrls() {
        val controller = launch(Intent().putExtra("url", "moduleapp://module.app/a/extra"))
        val activity = controller.get()
        assertEquals("extra", activity.page().page.name)
        // When the URL comes from the url extra, its query stays null, so no marker parameters are
        // added on this path.
        assertNull(activity.page().url.query)

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("moduleapp://module.app/b/next?_kgourl_type=x&_kgourl_navigationparent=current")))
        // An intent with neither data nor a url extra leaves the current page unchanged.
        controller.newIntent(Intent())
        idle()
        assertEquals("next", activity.page().page.name)
        // A given _kgourl_type is kept, while _kgourl_navigationparent becomes internal even
        // though the link set it to current.
        assertEquals(listOf("x"), activity.page().url.parameters()["_kgourl_type"])
        assertEquals(listOf("internal"), activity.page().url.parameters()["_kgourl_navigationparent"])
    }

    @Test
    fun handleIntentThrowsBeforeKgoUrlCreatorIsInitialised() {
        val activity = launch().get()
        // Clearing the host after launch makes handleIntent throw; the next test's application
        // runs init again.
        KgoUrlCreator.host = null
        assertThrows(Exception::class.java) { activity.handleIntent(Intent()) }
    }

    @Test
    fun backPressClosesTheModule() {
        val activity = launch().get()
        // The test expects the activity to be finishing once the queued work has run.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationPermissionIsRequestedAndItsResultReachesTheCallback() {
        val activity = launch().get()
        // Launching asks for POST_NOTIFICATIONS, and answering with that request's code and a
        // grant must reach the callback, which logs the outcome.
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
        // Delivering the result for request code 42 must queue exactly that event for the module.
        assertEquals(ActivityResultEvent(42, Activity.RESULT_OK, data), activity.viewModel.activityResults().events.tryReceive().getOrNull())
    }

    @Test
    fun resumeStartsCookieCleanupOnlyWhenEnabledAndNotRunning() {
        val controller = launch()
        val app = shadowOf(controller.get().application)
        // The first resume starts the cleanup service.
        assertEquals(AppExitCookieCleanupService::class.java.name, app.nextStartedService.component!!.className)

        // Creating the service sets isRunning, so the next resume starts nothing.
        val service = Robolectric.buildService(AppExitCookieCleanupService::class.java).create()
        controller.pause().resume()
        assertNull(app.nextStartedService)
        service.destroy()

        val metaData = shadowOf(controller.get().packageManager).getInternalMutablePackageInfo("welbemex.kurogo").applicationInfo!!.metaData
        // Neither an explicit false nor a removed key starts the service; the single check below
        // covers both resumes.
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
        // The cookie without an expiry is a session cookie, while the one with Expires persists.
        cookies.setCookie("https://module.app", "kept=2; Expires=Fri, 01 Jan 2100 00:00:00 GMT")
        val service = Robolectric.buildService(AppExitCookieCleanupService::class.java).create()
        service.get().onTaskRemoved(null)
        // Only the persistent cookie survives, and the service stops itself.
        assertEquals("kept=2", cookies.getCookie("https://module.app"))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        // Destroying the service clears the running flag.
        assertFalse(AppExitCookieCleanupService.isRunning)
    }

    @Test
    fun focusLossCoversTheContentUntilFocusReturns() {
        val activity = launch().get()
        val overlay = activity.findViewById<View>(R.id.overlay)!!
        // Losing focus sets a FocusLost overlay that the binder shows as the visible cover, and
        // regaining focus hides it again.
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
        // An event set while the activity is stopped must not apply until the activity starts
        // again.
        activity.sharedStateLazy.value.events.value = ModuleEvent { it.title = "applied" }
        assertNotEquals("applied", activity.title)
        controller.start()
        assertEquals("applied", activity.title)
    }

    @Test
    fun contentRequestsShowDialogs() {
        val screen = launch().get().viewModel.screen()
        screen.onContentRequest.invoke(ContentRequest("first"))
        screen.onContentRequest.invoke(ContentRequest("second"))
        // The requests stay queued in order and become dialogs only after the looper runs.
        idle()
        assertEquals(listOf("first", "second"), ShadowDialog.getShownDialogs().map { shadowOf(it as AlertDialog).message.toString() })
    }

    @Test
    fun linkPayloadsOpenTheirParsedLinks() {
        val activity = launch().get()
        // Clears the activities started during launch, so only starts caused by the payloads are
        // checked.
        shadowOf(activity).clearNextStartedActivities()
        // Null, unparsable and relative links open nothing, only the absolute URL starts a view
        // intent, and every invoke returns Unit.
        for (url in listOf(null, "a b", "relative", "https://example.org/p")) {
            assertEquals(Unit, activity.viewModel.screen().onLinkPayload.invoke(LinkPayload(url)))
        }
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/p", started.dataString)
        // No second activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun payloadChannelsShareBridgeStateAndFindTheActivity() {
        val activity = launch().get()
        val screen = activity.viewModel.screen()
        val first = screen.newCallbackHandler()
        val second = screen.newCallbackHandler()
        // Each call returns a new handler that shares the screen's scope, link callback and
        // bridgeState map.
        assertNotSame(first, second)
        assertSame(screen.viewModelScope, first.scope)
        assertSame(screen.onLinkPayload, first.onPayload)
        assertSame(screen.bridgeState, first.bridgeState)
        assertSame(screen.bridgeState, second.bridgeState)
        // getActivity resolves to the launched activity.
        assertSame(activity, runBlocking { first.getActivity() })
        val factory = screen.payloadChannelFactory
        // A null scope or a null callback fails with a NullPointerException whose message names
        // that parameter.
        assertTrue(assertThrows(NullPointerException::class.java) { factory.invoke(null, screen.onLinkPayload) }.message!!.contains("viewModelScope"))
        assertTrue(assertThrows(NullPointerException::class.java) { factory.invoke(first.scope, null) }.message!!.contains("onNewJavaScriptCallbackPayload"))
    }

    @Test
    fun timestampIsWallClockMillis() {
        val before = System.currentTimeMillis()
        val timestamp = launch().get().viewModel.screen().timestamp.invoke() as Long
        // The value must fall between two clock readings taken around the call.
        assertTrue(timestamp in before..System.currentTimeMillis())
    }

    @Test
    fun resetStateLeavesBothActionsIdle() {
        val actions = ActionViewModel()
        // The first slot holds a non-Idle action before the reset.
        actions.uiState.value = UiState(object : Action() {}, Action.Idle)
        actions.resetState.invoke()
        assertEquals(UiState(Action.Idle, Action.Idle), actions.uiState.value)
    }

    @Test
    fun kgoUrlRules() {
        // A space makes the text an invalid URI, so create returns null.
        assertNull(KgoUrlCreator.create("a b"))
        val url = KgoUrlCreator.create("news/home?a=1&a=x%20y&b")!!
        assertFalse(url.isExternal())
        assertEquals("home", url.pageName())
        // Repeated names collect in order, %20 decodes to a space, and b with no '=' gets an empty
        // value.
        assertEquals(mapOf("a" to listOf("1", "x y"), "b" to listOf("")), url.parameters())
        url.setParameter("a", "2")
        url.setParameter("c", "&")
        // a is replaced and moved to the end, and & is percent-encoded as %26.
        assertEquals("b&a=2&c=%26", url.query)
        val external = KgoUrlCreator.create("https://module.app/")!!
        assertTrue(external.isExternal())
        // The path is just /, so there is no page name.
        assertNull(external.pageName())
    }

}

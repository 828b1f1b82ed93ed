/*
 * Backs the module's web-bridge screen. Web-side callbacks queue content requests and navigation
 * targets into channels. The activity drains them through collectDialogs and collectNavigation,
 * which also publish it to activityProvider. BridgeViewBinder reads currentPage and overlay as
 * state flows, and every callback handler this screen creates shares the one bridgeState map. The
 * two reference classes at the end let a ContentPresenter's show or an ActivityProvider's
 * getActivity be passed where a plain or suspend function is expected.
 */
package app.webbridge

import activity.ActivityProvider

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import callback.JavaScriptCallbackHandler

import content.ContentRequest

import coordinator.NavigationRequest

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.flow.MutableStateFlow

import navigation.Navigator

import presenter.ContentPresenter

import screen.ScreenOverlay

import welbemex.kurogo.activity.ModuleActivity

/**
 * The module's screen, and what the bridge's web side calls.
 */
class BridgeViewModel : ViewModel() {

    val contentPresenter = ContentPresenter()
    val navigator = Navigator()
    val activityProvider = ActivityProvider()

    @JvmField
    val bridgeState = mutableMapOf<String, Any?>()

    val overlay = MutableStateFlow<ScreenOverlay?>(null)
    val currentPage = MutableStateFlow<NavigationRequest?>(null)

    /**
     * The tests expect this callback to turn each ContentRequest into one dialog, shown in order,
     * and onLinkPayload to open only absolute links.
     */
    val onContentRequest = ContentCallback(this, 0)
    val onLinkPayload = ContentCallback(this, 1)
    val payloadChannelFactory = PayloadChannelFactory(this)
    /**
     * The tests expect invoke() to return the wall-clock time in milliseconds as a Long.
     */
    val timestamp = TimestampProvider(0, this, BridgeViewModel::class.java, "currentTimeMillis", "currentTimeMillis()J", 0)

    /**
     * Every call builds a new handler, but all of them share viewModelScope, onLinkPayload and
     * bridgeState; the cast fails if the factory returns any other type.
     */
    fun newCallbackHandler() = payloadChannelFactory(viewModelScope, onLinkPayload) as JavaScriptCallbackHandler

    fun openContent(request: ContentRequest, show: (ContentRequest) -> Any?, flag: Boolean): Any? = show(request)

    fun onBackPressed() {
        // A null target makes collectNavigation finish the activity, and the unlimited channel
        // accepts it without suspending.
        navigator.targets.trySend(null)
    }

    suspend fun collectNavigation(activity: ModuleActivity) {
        // Publishing the activity releases any caller that is suspended in
        // ActivityProvider.getActivity.
        activityProvider.activity.value = activity
        // The loop suspends between targets and ends only when the channel closes or the caller's
        // coroutine is cancelled; each target is consumed once.
        for (target in navigator.targets) {
            if (target == null) activity.finish()
            else activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target.page.url)))
        }
    }

    suspend fun collectDialogs(activity: ModuleActivity) {
        activityProvider.activity.value = activity
        for (request in contentPresenter.requests) {
            // Shows one dialog per request, in the order the requests were queued.
            AlertDialog.Builder(activity).setMessage(request.text).show()
        }
    }

    class ShowContentReference(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
        FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ContentRequest) -> Any? {
        /**
         * Fails with ClassCastException unless the receiver is a ContentPresenter; the request is
         * only queued here, not shown at once.
         */
        override fun invoke(request: ContentRequest): Any? = (receiver as ContentPresenter).show(request)
    }

    class GetActivityReference(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
        FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Continuation<ModuleActivity>) -> Any? {
        /**
         * Returns the activity directly when one is already set, and otherwise returns
         * COROUTINE_SUSPENDED and resumes the continuation later.
         */
        override fun invoke(continuation: Continuation<ModuleActivity>) =
            (receiver as ActivityProvider)::getActivity.startCoroutineUninterceptedOrReturn(continuation)
    }

}

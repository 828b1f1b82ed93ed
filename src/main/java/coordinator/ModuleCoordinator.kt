/*
 * Decouples navigation from the screen: open queues each request, and wireUp starts one coroutine
 * that copies the requests, in order, into the screen's currentPage.
 */
package coordinator

import app.webbridge.BridgeViewModel

import kgourl.KgoUrl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import page.PageInfo

class NavigationRequest(val url: KgoUrl, val page: PageInfo)

/**
 * Queues the module's navigation requests and, once wired up, makes each the screen's current page.
 */
class ModuleCoordinator(val scope: CoroutineScope, private val screen: BridgeViewModel) {

    private val requests = Channel<NavigationRequest>(Channel.UNLIMITED)
    private var wired = false

    suspend fun open(url: KgoUrl, request: NavigationRequest) {
        // The channel is unlimited, so this never suspends, and requests sent before wireUp wait
        // in order.
        requests.send(request)
    }

    fun wireUp() {
        // A second call would start a second consumer, so repeated calls return at once.
        if (wired) return
        wired = true
        scope.launch {
            // currentPage keeps only its latest value, so a slow collector may miss pages that
            // arrive in quick succession.
            for (request in requests) screen.currentPage.value = request
        }
    }

}

/*
 * Queues content requests in an unlimited channel that BridgeViewModel.collectDialogs drains, one
 * dialog per request.
 */
package presenter

import content.ContentRequest

import kotlinx.coroutines.channels.Channel

/**
 * Keeps each request it is asked to show until the screen shows it.
 */
class ContentPresenter {

    val requests = Channel<ContentRequest>(Channel.UNLIMITED)

    fun show(request: ContentRequest) {
        requests.trySend(request)
    }

}

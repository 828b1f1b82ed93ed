/*
 * Carries navigation targets from the screen to the activity through Navigator's unlimited
 * channel, which BridgeViewModel.collectNavigation drains in order.
 */
package navigation

import kotlinx.coroutines.channels.Channel

import link.ParsedLink

import web.WebPage

class NavigationTarget(val link: ParsedLink, val page: WebPage)

/**
 * Keeps the screen's navigation until the activity acts on it; null asks to close the module.
 */
class Navigator {
    val targets = Channel<NavigationTarget?>(Channel.UNLIMITED)
}

object Navigation {

    @JvmStatic
    fun navigate(navigator: Navigator, target: NavigationTarget) {
        navigator.targets.trySend(target)
    }

}

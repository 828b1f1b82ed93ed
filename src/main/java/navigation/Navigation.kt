package navigation

import kotlinx.coroutines.channels.Channel

import link.ParsedLink

import web.WebPage

/**
 * The three nulls and the int of the Java caller are kept only for its call's shape.
 */
class NavigationTarget(val link: ParsedLink, val page: WebPage, first: Any?, second: Any?, third: Any?, defaults: Int)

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

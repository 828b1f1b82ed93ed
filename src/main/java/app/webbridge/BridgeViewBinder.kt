/*
 * Binds BridgeViewModel state to the activity's views with two coroutines in the given scope,
 * which run until that scope is cancelled.
 */
package app.webbridge

import android.view.View

import databinding.ModuleActivityBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import viewbinding.ViewBinder

/**
 * Shows the current page's name, and covers the content while an overlay is set.
 */
class BridgeViewBinder : ViewBinder {

    override fun bind(scope: CoroutineScope, binding: ModuleActivityBinding, viewModel: Any) {
        // Any other view model fails here with ClassCastException, and KurogoApplication maps only
        // BridgeViewModel to this binder.
        val screen = viewModel as BridgeViewModel
        scope.launch {
            // A state flow replays its current value, so the initial null page clears the text
            // straight away.
            screen.currentPage.collect { binding.pageName.text = it?.page?.name }
        }
        scope.launch {
            // A null overlay hides the cover view; in the focus test it becomes VISIBLE on focus
            // loss and GONE again when focus returns.
            screen.overlay.collect { binding.overlay.visibility = if (it == null) View.GONE else View.VISIBLE }
        }
    }

}

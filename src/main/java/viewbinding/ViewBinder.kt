/*
 * Connects a screen's view model to the activity's views. BinderFactory returns each binder as
 * Any, so the caller must cast it to ViewBinder.
 */
package viewbinding

import databinding.ModuleActivityBinding

import kotlinx.coroutines.CoroutineScope

interface ViewBinder {
    fun bind(scope: CoroutineScope, binding: ModuleActivityBinding, viewModel: Any)
}

/**
 * Makes the view binder for each screen view model class.
 */
class BinderFactory(val binders: Map<Class<*>, () -> Any>)

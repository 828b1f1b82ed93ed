package callback

import kotlinx.coroutines.CoroutineScope

import link.LinkPayload

import welbemex.kurogo.activity.ModuleActivity

/**
 * What one of the bridge's JavaScript callbacks runs with.
 */
class JavaScriptCallbackHandler(
    val scope: CoroutineScope,
    val bridgeState: MutableMap<String, Any?>,
    val onPayload: (LinkPayload) -> Any?,
    val getActivity: suspend () -> ModuleActivity,
)

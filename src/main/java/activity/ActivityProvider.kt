/*
 * Hands out the current ModuleActivity and suspends any caller until one has been set.
 */
package activity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

import welbemex.kurogo.activity.ModuleActivity

/**
 * Gives the ModuleActivity that the screen follows, waiting until there is one.
 */
class ActivityProvider {

    val activity = MutableStateFlow<ModuleActivity?>(null)

    /**
     * Returns at once if an activity is already set, and otherwise waits for the first non-null
     * value, so it never returns null.
     */
    suspend fun getActivity(): ModuleActivity = activity.filterNotNull().first()

}

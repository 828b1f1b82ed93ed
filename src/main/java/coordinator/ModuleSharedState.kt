/*
 * Passes actions to the activity through LiveData, which keeps only the latest event and delivers
 * it while the observer is started.
 */
package coordinator

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import welbemex.kurogo.activity.ModuleActivity

class ModuleEvent(private val action: (ModuleActivity) -> Unit) {
    fun applyTo(activity: ModuleActivity) = action(activity)
}

class ModuleSharedState : ViewModel() {
    val events = MutableLiveData<ModuleEvent>()
}

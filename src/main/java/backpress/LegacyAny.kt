package backpress

import androidx.activity.OnBackPressedDispatcher
import androidx.activity.addCallback
import androidx.lifecycle.LifecycleOwner

object LegacyAny {

    fun onBackPressedDispatcherAddCallback(dispatcher: OnBackPressedDispatcher, owner: LifecycleOwner, onBack: () -> Unit) {
        dispatcher.addCallback(owner) { onBack() }
    }

}

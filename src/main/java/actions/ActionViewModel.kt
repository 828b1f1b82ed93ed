/*
 * Holds a pair of UI actions that both start as Idle, kept in a state flow that resetState returns
 * to Idle, Idle.
 */
package actions

import androidx.lifecycle.ViewModel

import app.webbridge.ResetStateAction

import kotlinx.coroutines.flow.MutableStateFlow

class ActionViewModel : ViewModel() {

    abstract class Action {
        object Idle : Action()
    }

    data class UiState(val first: Action, val second: Action)

    @JvmField
    val uiState = MutableStateFlow(UiState(Action.Idle, Action.Idle))

    val resetState = ResetStateAction(0, this, ActionViewModel::class.java, "resetState", "resetState()V", 0)

}

/*
 * Owns the module's single BridgeViewModel screen, the coordinator that feeds it pages, and the
 * activity-result queue, so all of them live as long as this view model.
 */
package viewmodel

import android.content.res.Resources

import activityresult.ActivityResultChannel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.webbridge.BridgeViewModel

import coordinator.ModuleCoordinator

import welbemex.kurogo.R

class ModuleViewModel(private val resources: Resources) : ViewModel() {

    private val screen = BridgeViewModel()
    /**
     * The coordinator is built with this view model's scope, so its wiring coroutine stops when
     * this view model is cleared.
     */
    private val coordinator = ModuleCoordinator(viewModelScope, screen)
    private val activityResults = ActivityResultChannel()

    fun screen() = screen

    fun coordinator() = coordinator

    /**
     * Returns the same instance as coordinator().
     */
    fun navigation() = coordinator

    fun activityResults() = activityResults

    /**
     * Reads the resource again on every call.
     */
    fun hidesContentWhenUnfocused() = resources.getBoolean(R.bool.hides_content_when_unfocused)

}

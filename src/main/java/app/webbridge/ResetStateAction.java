/*
 * Resets an ActionViewModel's uiState to a state holding Idle for both actions. It does this as a
 * zero-argument function reference whose receiver is that view model.
 */
package app.webbridge;

import actions.ActionViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ResetStateAction extends FunctionReferenceImpl implements Function0 {
    // Atomically replaces the state with one whose both actions are idle.
    @Override
    public final Object invoke() {
        MutableStateFlow stateFlow = ((ActionViewModel) this.receiver).uiState;
        Object value;
        ActionViewModel.Action.Idle idle;
        // compareAndSet fails if the value changed after it was read, so the loop rereads and
        // retries until the swap succeeds.
        do {
            value = stateFlow.getValue();
            idle = ActionViewModel.Action.Idle.INSTANCE;
        } while (!stateFlow.compareAndSet(value, new ActionViewModel.UiState(idle, idle)));
        return Unit.INSTANCE;
    }

    public ResetStateAction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}

/*
 * Builds a JavaScriptCallbackHandler from a coroutine scope and a payload callback, acting as a
 * two-argument function tied to one BridgeViewModel. The handler shares the view model's
 * bridgeState. It also gets a reference to the activity provider's getActivity, which takes a
 * Continuation and so is a suspending call.
 */
package app.webbridge;

import activity.ActivityProvider;
import callback.JavaScriptCallbackHandler;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class PayloadChannelFactory implements Function2 {
    public final BridgeViewModel viewModel;

    public PayloadChannelFactory(BridgeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope viewModelScope = (CoroutineScope) obj;
        Function1 onNewJavaScriptCallbackPayload = (Function1) obj2;
        // Both arguments are null-checked first, so a null one throws here instead of reaching the
        // handler.
        Intrinsics.checkNotNullParameter(viewModelScope, "viewModelScope");
        Intrinsics.checkNotNullParameter(onNewJavaScriptCallbackPayload, "onNewJavaScriptCallbackPayload");
        return new JavaScriptCallbackHandler(viewModelScope, this.viewModel.bridgeState, onNewJavaScriptCallbackPayload, new BridgeViewModel.GetActivityReference(1, this.viewModel.getActivityProvider(), ActivityProvider.class, "getActivity", "getActivity(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0));
    }
}

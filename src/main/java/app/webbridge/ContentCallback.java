/*
 * Serves as a one-argument callback tied to a BridgeViewModel, where the integer mode fixed at
 * construction decides what invoke does. One branch passes a content request to the view model
 * along with a reference to the presenter's show method. The other turns a payload URL into a
 * navigation target and sends it to the view model's navigator.
 */
package app.webbridge;

import content.ContentRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import link.Link;
import link.LinkPayload;
import link.ParsedLink;
import navigation.Navigation;
import navigation.NavigationTarget;
import presenter.ContentPresenter;
import web.WebPage;

public final class ContentCallback implements Function1 {
    public final int mode;
    public final BridgeViewModel viewModel;

    public ContentCallback(BridgeViewModel bridgeViewModel, int mode) {
        this.mode = mode;
        this.viewModel = bridgeViewModel;
    }

    // Mode 0 opens a content request; any other mode navigates to the link carried by a payload.
    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                ContentRequest request = (ContentRequest) obj;
                Intrinsics.checkNotNullParameter(request, "it");
                ContentPresenter presenter = this.viewModel.getContentPresenter();
                // The presenter is fetched anew on each call, and whatever openContent returns,
                // given the false flag, becomes this callback's result.
                return this.viewModel.openContent(request, new BridgeViewModel.ShowContentReference(1, presenter, ContentPresenter.class, "show", "show(Lmodolabs/kurogo/content/ContentRequest;)V", 0), false);
            default:
                String url = ((LinkPayload) obj).getUrl();
                // A missing URL, a null parse result, or a parsed link lacking its own URL each
                // end without navigating, still returning Unit.
                if (url != null) {
                    ParsedLink parsedLink = Link.parse(url);
                    NavigationTarget navigationTarget = null;
                    if (parsedLink != null) {
                        String linkUrl = parsedLink.getUrl();
                        if (linkUrl != null) {
                            navigationTarget = new NavigationTarget(parsedLink, new WebPage(linkUrl));
                        }
                    }
                    if (navigationTarget != null) {
                        Navigation.navigate(this.viewModel.getNavigator(), navigationTarget);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}

package org.vaadin.alump.lazylayouts;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.ValoTheme;

/**
 * Stand-in for the lazy layouts add-on's vertical layout (not served by Maven Central), without
 * client code: instead of loading when scrolled to its end, it asks the provider once when it is
 * shown and then on each click of its "Load more" button, until lazy loading is disabled. The
 * button's slot is always the last child (so the child count includes it); added components go
 * before it. The loading indicator is kept for the slot but not shown, as loading is synchronous.
 */
public class LazyVerticalLayout extends VerticalLayout implements LazyComponentContainer {

    private final CssLayout loadMoreSlot = new CssLayout();

    private LazyComponentProvider provider;

    private boolean requestPending;

    public LazyVerticalLayout() {
        super();
        Button loadMore = new Button("Load more", event -> requestComponents());
        loadMore.addStyleName(ValoTheme.BUTTON_LINK);
        loadMoreSlot.addComponent(loadMore);
        loadMoreSlot.setVisible(false);
        super.addComponent(loadMoreSlot);
        addAttachListener(event -> {
            if (requestPending) {
                requestComponents();
            }
        });
    }

    public void enableLazyLoading(LazyComponentProvider provider) {
        this.provider = provider;
        loadMoreSlot.setVisible(true);
        if (isAttached()) {
            requestComponents();
        } else {
            requestPending = true;
        }
    }

    @Override
    public void disableLazyLoading() {
        provider = null;
        requestPending = false;
        loadMoreSlot.setVisible(false);
    }

    public void setLazyLoadingIndicator(Component indicator) {
        // Loading happens within one request, so there is no time in which to show it.
    }

    private void requestComponents() {
        requestPending = false;
        if (provider != null) {
            provider.onLazyComponentRequest(new LazyComponentRequestEvent(this));
        }
    }

    @Override
    public void addComponent(Component component) {
        super.addComponent(component, getComponentIndex(loadMoreSlot));
    }
}

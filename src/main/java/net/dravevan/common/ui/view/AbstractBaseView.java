package net.dravevan.common.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.Css;
import net.dravevan.common.ui.User;
import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.event.interceptor.EventInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import org.springframework.util.ReflectionUtils;
import org.vaadin.spring.events.EventBus;
import org.vaadin.spring.events.EventBusListener;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Base of the views. While a view is attached it receives the application events from its UI's
 * event bus, inside the UI's lock: its interceptors see each event first and may stop it, then
 * {@link #onEvent} handles it and hands it to the widgets registered in
 * {@link #getEventListenersRegister()}. Interceptors and listeners get only the events of the type
 * they name; a listener whose class leaves that type open gets only those of the type that the
 * view's field holding it names.
 *
 * @param <U> type of the user the UI is shown to
 */
public abstract class AbstractBaseView<U extends User<U>> extends MVerticalLayout
        implements View, EventListener<AbstractBaseEvent<U>> {

    private static final long serialVersionUID = -2163186436917404578L;

    @Autowired
    private U user;

    @Autowired
    private DisplayBindNavigator navigator;

    @Autowired
    private ViewResolver viewResolver;

    @Autowired
    private EventBus.UIEventBus uiEventBus;

    private final List<EventInterceptor<?>> eventInterceptors = new CopyOnWriteArrayList<>();

    private final Register eventListenersRegister = new Register();

    private final UiEventRelay uiEventRelay = new UiEventRelay();

    private final MCssLayout viewSettingsContainer = new MCssLayout().withStyleName(Css.VIEW_SETTINGS_CONTAINER);

    protected AbstractBaseView() {
        addStyleName(Css.VIEW);
    }

    /**
     * Each entry starts with no interceptors; subclasses add theirs after calling this.
     */
    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        eventInterceptors.clear();
    }

    @Override
    public void attach() {
        super.attach();
        uiEventBus.subscribe(uiEventRelay);
    }

    @Override
    public void detach() {
        uiEventBus.unsubscribe(uiEventRelay);
        super.detach();
    }

    /**
     * Hands the event to the registered listeners that take its type.
     */
    @Override
    public void onEvent(AbstractBaseEvent<U> event) {
        eventListenersRegister.dispatch(event);
    }

    public void addEventInterceptor(EventInterceptor<?> interceptor) {
        eventInterceptors.add(interceptor);
    }

    public void addEventListener(EventListener<?> listener) {
        eventListenersRegister.addEventListener(listener);
    }

    public void removeEventListener(EventListener<?> listener) {
        eventListenersRegister.removeEventListener(listener);
    }

    public EventListenersRegister getEventListenersRegister() {
        return eventListenersRegister;
    }

    public U getUser() {
        return user;
    }

    public DisplayBindNavigator getNavigator() {
        return navigator;
    }

    public ViewResolver getViewResolver() {
        return viewResolver;
    }

    public EventBus.UIEventBus getUiEventBus() {
        return uiEventBus;
    }

    /**
     * Holds the view's own settings widgets; the UI shows it beside the view.
     */
    public MCssLayout getViewSettingsContainer() {
        return viewSettingsContainer;
    }

    public void navigate(String viewName) {
        navigator.navigateTo(viewName);
    }

    /**
     * Shows the view the {@link ViewResolver} chooses for the current state; the preferred view is
     * taken when the resolver has no answer.
     */
    protected void resolveView(String preferredViewName) {
        String viewName = viewResolver.getViewName(navigator);
        navigate(viewName == null ? preferredViewName : viewName);
    }

    protected void closeWindows() {
        UI ui = getUI();
        if (ui != null) {
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
        }
    }

    protected boolean isUiAttached() {
        UI ui = getUI();
        return ui != null && ui.isAttached();
    }

    public int getTimezoneOffset() {
        return AbstractUI.getTimezoneOffset();
    }

    @SuppressWarnings("unchecked")
    private void handle(AbstractBaseEvent<?> event) {
        for (EventInterceptor<?> interceptor : eventInterceptors) {
            if (takes(interceptor, EventInterceptor.class, event) && ((EventInterceptor<Object>) interceptor).intercept(event)) {
                return;
            }
        }
        onEvent((AbstractBaseEvent<U>) event);
    }

    /**
     * Whether the handler's type argument for the given interface admits the event.
     */
    static boolean takes(Object handler, Class<?> handlerInterface, Object event) {
        Class<?> type = ResolvableType.forClass(handler.getClass()).as(handlerInterface).getGeneric(0).resolve(Object.class);
        return type.isInstance(event);
    }

    /**
     * Whether the view's fields that hold the listener admit the event by their declared type.
     */
    private boolean heldFor(Object listener, Object event) {
        for (Class<?> type = getClass(); type != AbstractBaseView.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType().isInstance(listener) && field.trySetAccessible() && ReflectionUtils.getField(field, this) == listener
                        && !ResolvableType.forField(field, getClass()).as(EventListener.class).getGeneric(0).resolve(Object.class).isInstance(event)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The widgets that receive the view's events.
     */
    private class Register implements EventListenersRegister, Serializable {

        private static final long serialVersionUID = 4186224327596926049L;

        private final List<EventListener<?>> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void addEventListener(EventListener<?> listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeEventListener(EventListener<?> listener) {
            listeners.remove(listener);
        }

        @SuppressWarnings("unchecked")
        void dispatch(Object event) {
            for (EventListener<?> listener : listeners) {
                if (takes(listener, EventListener.class, event) && heldFor(listener, event)) {
                    ((EventListener<Object>) listener).onEvent(event);
                }
            }
        }
    }

    /**
     * Takes the events from the UI's event bus, which may deliver them on any thread, into the UI.
     */
    private class UiEventRelay implements EventBusListener<AbstractBaseEvent<?>> {

        private static final long serialVersionUID = -8071716316766860880L;

        @Override
        public void onEvent(org.vaadin.spring.events.Event<AbstractBaseEvent<?>> event) {
            UI ui = getUI();
            if (ui != null) {
                ui.access(() -> handle(event.getPayload()));
            }
        }
    }
}

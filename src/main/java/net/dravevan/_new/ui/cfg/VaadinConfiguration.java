/*
 * Wires the Vaadin UI layer into Spring: Tomcat cookie handling, a servlet carrying the theme
 * controller, system messages and an authentication marker cookie handler, and the beans that
 * views and services use. A single UI-scoped DravevanUser proxy is passed into the widget metadata
 * adapter, the database theme storage and the authentication support, so these singletons act on
 * the user of whichever UI is current. View access control and view resolution are both built on
 * the same StateManager. Because the class is a @Configuration, a call from one bean method to
 * another returns the container's bean rather than a fresh object.
 */
package net.dravevan._new.ui.cfg;

import com.vaadin.server.SystemMessagesProvider;
import com.vaadin.spring.access.ViewInstanceAccessControl;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.spring.boot.VaadinAutoConfiguration;

import lombok.RequiredArgsConstructor;

import net.dravevan._new.ui.ViewResolverImpl;
import net.dravevan._new.ui.event.handler.UserCredentialsChangedHandler;
import net.dravevan._new.ui.event.session.AuthenticationMarkerCookieHandler;
import net.dravevan._new.ui.properties.UiProperties;
import net.dravevan.common.ui.CommonVaadinConfiguration;
import net.dravevan.common.ui.components.CustomSpringVaadinServlet;
import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.event.EventsBroker;
import net.dravevan.common.ui.theme.SessionThemeStorage;
import net.dravevan.common.ui.theme.ThemeController;
import net.dravevan.common.ui.theme.ThemeControllerImpl;
import net.dravevan.common.ui.theme.ThemeProperties;
import net.dravevan.common.ui.theme.ThemeStorage;
import net.dravevan.common.ui.view.ViewResolver;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;
import net.dravevan.system.state.StateManager;
import net.dravevan.ui.UIProperties;
import net.dravevan.ui.component.WidgetMetadataAdapter;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.ui.support.ViewAccessControlHandler;
import net.dravevan.ui.theme.DatabaseThemeStorage;

import org.apache.tomcat.util.http.LegacyCookieProcessor;
import org.apache.tomcat.util.http.SameSiteCookies;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatContextCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.vaadin.spring.events.EventBus;
import org.vaadin.spring.events.annotation.EnableEventBus;

import software.pritanor.dravevan.aaa.spi.DravevanAAAService;
import software.pritanor.dravevan.persistence.impl.querydsl.account.SystemAccountMapper;

/**
 * Scans both UI packages, so beans from net.dravevan.ui and net.dravevan._new.ui share this context.
 */
@Configuration
@EnableEventBus
@ComponentScan({"net.dravevan.ui", "net.dravevan._new.ui"})
@ImportAutoConfiguration({CommonVaadinConfiguration.class, VaadinAutoConfiguration.class})
@EnableConfigurationProperties({UiProperties.class, UIProperties.class})
@EnableScheduling
@RequiredArgsConstructor
public class VaadinConfiguration {

    // Injected through the Lombok constructor. These fields carry no @NonNull, so no null checks
    // are generated for them.
    private final StateManager stateManager;
    private final ThemeProperties themeProperties;
    private final EventBus.ApplicationEventBus eventBus;
    private final DravevanAAAService dravevanAAAService;
    private final VaadinUserManagementService userManagementService;
    private final VaadinWidgetMetadataService vaadinWidgetMetadataService;
    private final SystemAccountMapper systemAccountMapper;

    /**
     * All cookies are marked as 'SameSite=Strict' by default.
     */
    @Bean
    @ConditionalOnProperty(prefix = "dravevan.server.ui", name = "all-cookies-strict-same-site", matchIfMissing = true)
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> cookieProcessorCustomizer() {
        // Replaces Tomcat's cookie processor with LegacyCookieProcessor set to SameSite=Strict.
        // This covers every cookie the context writes, including the session cookie. It is active
        // unless dravevan.server.ui.all-cookies-strict-same-site is set to false.
        return (factory -> {
            // The customizer runs when the embedded Tomcat context is configured, so the processor
            // is in place before any response writes a cookie.
            factory.addContextCustomizers((TomcatContextCustomizer)(context -> {
                LegacyCookieProcessor cookieProcessor = new LegacyCookieProcessor();
                // getValue yields the attribute string that the processor's setter takes.
                cookieProcessor.setSameSiteCookies(SameSiteCookies.STRICT.getValue());
                context.setCookieProcessor(cookieProcessor);
            }));
        });
    }

    // Singleton is already Spring's default scope; the annotation only states it.
    @Bean
    @Scope("singleton")
    SystemMessagesProvider customSystemMessagesProvider() {
        return new CustomSystemMessagesProvider();
    }

    // Registered under the name authenticationRequestHandler and injected into the servlet below
    // by type.
    @Bean
    AuthenticationMarkerCookieHandler authenticationRequestHandler() {
        return new AuthenticationMarkerCookieHandler();
    }

    // @Primary makes this servlet win when several beans match an injection point of its type. Its
    // two parameters are resolved by type from the beans above.
    @Bean
    @Primary
    CustomSpringVaadinServlet vaadinServlet(final SystemMessagesProvider customSystemMessageProvider, final AuthenticationMarkerCookieHandler authenticationMarkerCookieHandler) {
        return CustomSpringVaadinServlet.builder()
                .withThemeController(this.themeController())
                .withSystemMessagesProvider(customSystemMessageProvider)
                .withCustomRequestHandler(authenticationMarkerCookieHandler)
                .build();
    }

    // Built on the application-scoped event bus, not on a session or UI one.
    @Bean
    EventsBroker<DravevanUser> eventsBroker() {
        return new EventsBroker<>(this.eventBus);
    }

    // One DravevanUser per Vaadin UI. The class-based proxy lets the singleton beans below hold it,
    // while each call reaches the instance of the current UI. Use outside a UI context therefore
    // fails.
    @Bean
    @Scope(value = "vaadin-ui", proxyMode = ScopedProxyMode.TARGET_CLASS)
    DravevanUser dravevanUser() {
        return new DravevanUser();
    }

    // One handler exists per Vaadin session. The bean is skipped when another
    // UserCredentialsChangedHandler is already defined.
    @Bean
    @Lazy(false)
    @VaadinSessionScope
    @ConditionalOnMissingBean
    UserCredentialsChangedHandler userCredentialsChangedHandler(AuthenticationSupport authenticationSupport, DisplayBindNavigator displayBindNavigator) {
        return new UserCredentialsChangedHandler(authenticationSupport, displayBindNavigator);
    }

    @Bean
    WidgetMetadataAdapter widgetMetadataAdapter() {
        // Inside this @Configuration class, dravevanUser() returns the container's scoped proxy, not
        // a new user per call.
        return new WidgetMetadataAdapter(vaadinWidgetMetadataService, dravevanUser());
    }

    // Two ThemeStorage beans exist, so any injection of ThemeStorage elsewhere by type alone needs
    // a qualifier or parameter name to pick one.
    @Bean
    ThemeStorage databaseThemeStorage() {
        return new DatabaseThemeStorage(userManagementService, dravevanUser());
    }

    @Bean
    ThemeStorage sessionThemeStorage() {
        return new SessionThemeStorage();
    }

    @Bean
    ThemeController themeController() {
        // Receives the database storage first and the session storage second; both are the same
        // beans defined above.
        return new ThemeControllerImpl(themeProperties, databaseThemeStorage(), sessionThemeStorage());
    }

    // Shares the user proxy given to the widget adapter and the database theme storage.
    @Bean
    AuthenticationSupport authenticationSupport() {
        return new AuthenticationSupport(this.dravevanAAAService, dravevanUser(), systemAccountMapper);
    }

    @Bean
    ViewInstanceAccessControl viewAccessControl() {
        // This bean and the view resolver below receive the same StateManager.
        return new ViewAccessControlHandler(this.stateManager);
    }

    @Bean
    ViewResolver viewResolver() {
        return new ViewResolverImpl(this.stateManager);
    }

}

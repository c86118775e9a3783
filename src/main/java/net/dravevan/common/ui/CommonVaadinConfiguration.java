package net.dravevan.common.ui;

import com.vaadin.spring.boot.VaadinAutoConfiguration;

import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.theme.ThemeProperties;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

/**
 * The beans of the common UI library: the theme settings and one navigator per UI. It comes before
 * Vaadin's own configuration, whose navigator is made only when no other exists.
 */
@Configuration
@AutoConfigureBefore(VaadinAutoConfiguration.class)
@EnableConfigurationProperties(ThemeProperties.class)
public class CommonVaadinConfiguration {

    /**
     * The proxy lets beans of wider scopes reach the navigator of the current UI.
     */
    @Bean
    @Scope(value = "vaadin-ui", proxyMode = ScopedProxyMode.TARGET_CLASS)
    DisplayBindNavigator displayBindNavigator() {
        return new DisplayBindNavigator();
    }
}

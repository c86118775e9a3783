/*
 * Registers the create and update command validator factories as Spring beans. The four section
 * factories are created once, as fields of this configuration, and the same instances go to both
 * beans, so create and update validation choose section validators the same way. Only the update
 * factory receives an id validator.
 */
package net.dravevan._new.application.sync.use_case.command.validation.cfg;

import net.dravevan._new.application.sync.use_case.command.validation.CreateCommandValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.IdValidator;
import net.dravevan._new.application.sync.use_case.command.validation.UpdateCommandValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.advance_settings.AdvancedSettingsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.connection_details.ConnectionDetailsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.credentials.CredentialsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.sync_rules.SyncRuleValidatorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ValidationConfiguration {

    /**
     * These instances are made with new rather than injected, so the Spring context does not
     * manage them.
     */
    private final ConnectionDetailsValidatorFactory connectionDetailsValidatorFactory = new ConnectionDetailsValidatorFactory();
    private final CredentialsValidatorFactory credentialsValidatorFactory = new CredentialsValidatorFactory();
    private final AdvancedSettingsValidatorFactory advancedSettingsValidatorFactory = new AdvancedSettingsValidatorFactory();
    private final SyncRuleValidatorFactory syncRuleValidatorFactory = new SyncRuleValidatorFactory();

    /**
     * Builds the create factory from the same four shared factories, without an id validator.
     */
    @Bean
    CreateCommandValidatorFactory createCommandValidatorFactory() {
        return CreateCommandValidatorFactory.builder()
                .connectionDetailsValidatorFactory(connectionDetailsValidatorFactory)
                .credentialsValidatorFactory(credentialsValidatorFactory)
                .advancedSettingsValidatorFactory(advancedSettingsValidatorFactory)
                .syncRuleValidatorFactory(syncRuleValidatorFactory)
                .build();
    }

    @Bean
    UpdateCommandValidatorFactory updateCommandValidatorFactory() {
        return UpdateCommandValidatorFactory.builder()
                .connectionDetailsValidatorFactory(connectionDetailsValidatorFactory)
                .credentialsValidatorFactory(credentialsValidatorFactory)
                .advancedSettingsValidatorFactory(advancedSettingsValidatorFactory)
                .syncRuleValidatorFactory(syncRuleValidatorFactory)
                .idValidator(new IdValidator())
                .build();
    }
}

/*
 * Registers the create and update command validator factories as Spring beans. Both are built from
 * the same four per-section factories, which are held as fields so that the two beans share one
 * instance of each. The update factory also receives an IdValidator, which the create factory does
 * not. The section factories are plain objects created along with this configuration and are not
 * registered as beans here.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.cfg;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.use_case.command.validation.CreateCommandValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.IdValidator;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.UpdateCommandValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.advance_settings.AdvancedSettingsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.connection_details.ConnectionDetailsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.credentials.CredentialsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules.SyncRuleValidatorFactory;

@Configuration
public class ValidationConfiguration {

    /**
     * Each is created once per configuration instance, and both bean methods pass these same
     * objects rather than building new ones.
     */
    private final ConnectionDetailsValidatorFactory connectionDetailsValidatorFactory = new ConnectionDetailsValidatorFactory();
    private final CredentialsValidatorFactory credentialsValidatorFactory = new CredentialsValidatorFactory();
    private final AdvancedSettingsValidatorFactory advancedSettingsValidatorFactory = new AdvancedSettingsValidatorFactory();
    private final SyncRuleValidatorFactory syncRuleValidatorFactory = new SyncRuleValidatorFactory();

    @Bean
    CreateCommandValidatorFactory createCommandValidatorFactory() {
        return CreateCommandValidatorFactory.builder()
                .connectionDetailsValidatorFactory(this.connectionDetailsValidatorFactory)
                .credentialsValidatorFactory(this.credentialsValidatorFactory)
                .advancedSettingsValidatorFactory(this.advancedSettingsValidatorFactory)
                .syncRuleValidatorFactory(this.syncRuleValidatorFactory)
                .build();
    }

    /**
     * Update validation adds an IdValidator, created fresh for this bean, on top of the section
     * factories it shares with the create path.
     */
    @Bean
    UpdateCommandValidatorFactory updateCommandValidatorFactory() {
        return UpdateCommandValidatorFactory.builder()
                .connectionDetailsValidatorFactory(this.connectionDetailsValidatorFactory)
                .credentialsValidatorFactory(this.credentialsValidatorFactory)
                .advancedSettingsValidatorFactory(this.advancedSettingsValidatorFactory)
                .syncRuleValidatorFactory(this.syncRuleValidatorFactory)
                .idValidator(new IdValidator())
                .build();
    }
}

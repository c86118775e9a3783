/*
 * Under the panopta profile only, registers two beans that Spring binds from configuration:
 * hosting-partner keys go to HostingPartnerProperties, and hosting-partner.documentation keys go
 * to DocumentationProperties.
 */
package software.pritanor.dravevan.partner.panopta;

import net.dravevan.DocumentationProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile( "panopta" )
public class PanoptaPartnerAutoConfiguration {

    /**
     * Binding runs before initialization callbacks, so afterPropertiesSet sees the bound
     * application name.
     */
    @Bean
    @ConfigurationProperties( "hosting-partner" )
    HostingPartnerProperties hostingPartnerProperties() {
        return new HostingPartnerProperties();
    }

    @Bean
    @ConfigurationProperties( "hosting-partner.documentation" )
    DocumentationProperties panoptaDocumentationProperties() {
        return new DocumentationProperties();
    }

}

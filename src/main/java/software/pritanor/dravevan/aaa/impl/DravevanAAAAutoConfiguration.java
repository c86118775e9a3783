package software.pritanor.dravevan.aaa.impl;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import software.pritanor.dravevan.common.aaa.impl.AAAConfiguration;

/**
 * Component-scans this package, registering the AAA service, storage and migrator beans, and
 * imports the common AAA module they delegate to.
 */
@Configuration
@ComponentScan
@Import(AAAConfiguration.class)
public class DravevanAAAAutoConfiguration {
}

package software.pritanor.dravevan.aaa.impl;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Component-scans this package, registering the AAA service, storage and migrator beans.
 */
@Configuration
@ComponentScan
public class DravevanAAAAutoConfiguration {
}

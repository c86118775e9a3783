/*
 * Registers every Spring component in this package through component scanning.
 */
package software.pritanor.dravevan.aaa.impl;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class AAAAutoConfiguration {
}

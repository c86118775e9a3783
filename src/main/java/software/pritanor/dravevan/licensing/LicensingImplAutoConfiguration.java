/*
 * Turns on component scanning for this package and its subpackages.
 */
package software.pritanor.dravevan.licensing;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class LicensingImplAutoConfiguration {
}

/*
 * Spring configuration that component-scans this package and its subpackages, so the annotated
 * services and mappers below become beans.
 */
package software.pritanor.dravevan.persistence.impl.querydsl;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class PersistenceQueryDslAutoConfiguration {
}

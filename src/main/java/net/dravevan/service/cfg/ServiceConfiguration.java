package net.dravevan.service.cfg;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Registering this class alone brings in all three imported configurations.
 * PrivateServiceConfiguration in turn needs the DeleteBackupService and DeleteHistoryJobService
 * beans that SystemGroupServiceConfiguration defines.
 */
@Configuration
@Import({
  PrivateServiceConfiguration.class,
  RestServiceConfiguration.class,
  VaadinServiceConfiguration.class
})
public class ServiceConfiguration {

}

/*
 * Registers the licensing beans: properties bound under the dravevan.server.licensing prefix, the
 * operation lock, an OkHttp-based adapter factory, and the LicensingClientImpl built from that
 * factory's adapter with the application context as its event publisher. A nested configuration
 * creates the periodic license refresh and reachability services from the scheduler properties.
 * Another nested configuration supplies a fixed server address provider only when no other
 * LicensingServerAddressProvider bean exists.
 */
package net.dravevan.business.licensing;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.DravevanProperties;
import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.licensing.adapter.okHttp.OkHttp3LicensingHttpAdapterFactory;
import net.dravevan.business.licensing.state.LicenseKeyExceptionResolver;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.SchedulerProperties;
import net.dravevan.ssl.SslFactoryProvider;
import net.dravevan.system.Dravevan;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static lombok.AccessLevel.PRIVATE;

/**
 * Licensing related configuration
 */
@Configuration
@EnableConfigurationProperties
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = PRIVATE)
public class LicensingConfiguration {

  /**
   * ApplicationContext is also an ApplicationEventPublisher, which is why it is passed as the
   * client's event publisher.
   */
  ApplicationContext appContext;

  DravevanProperties dravevanProperties;

  ObjectMapper objectMapper;

  /**
   * Injected here and handed to the adapter factory; it may be the fallback provider defined in
   * the nested configuration below.
   */
  LicensingServerAddressProvider licensingServerAddressProvider;
  SslFactoryProvider sslFactoryProvider;

  @Bean
  @ConfigurationProperties("dravevan.server.licensing")
  LicensingProperties licensingProperties() {
    return new LicensingProperties();
  }

  @Bean
  LicenseOperationLock licenseOperationLock() {
    return new LicenseOperationLock();
  }

  @Bean
  public LicensingClientImpl licensingClient() {
    // licensingHttpAdapterFactory() is called on the proxied @Configuration class, so Spring
    // returns the singleton factory bean rather than building a second one.
    return LicensingClientImpl.builder()
        .eventPublisher(appContext)
        .licensingHttpAdapter(licensingHttpAdapterFactory().get())
        .licenseKeyExceptionResolver(LicenseKeyExceptionResolver.getInstance())
        .dravevanVersion(dravevanProperties.getVersion())
        .build();
  }

  @Bean
  OkHttp3LicensingHttpAdapterFactory licensingHttpAdapterFactory() {
    // Calling licensingProperties() through the configuration proxy returns the singleton bean
    // bound from configuration, not a fresh unbound instance.
    return OkHttp3LicensingHttpAdapterFactory.builder()
        .properties(licensingProperties())
        .licensingServerAddressProvider(licensingServerAddressProvider)
        .objectMapper(objectMapper)
        .sslFactoryProvider(sslFactoryProvider)
        .build();
  }

  /**
   * Nested configuration related to licensing server reachability and license refresh
   */
  @Configuration
  @AllArgsConstructor
  @FieldDefaults(makeFinal = true, level = PRIVATE)
  static class ServiceConfiguration {

    ApplicationContext appContext;
    Scheduler scheduler;
    SchedulerProperties schedulerProperties;
    Dravevan dravevan;

    @Bean
    LicenseRefreshService licenseRefreshService() {
      // The refresh period comes from the scheduler properties.
      return new LicenseRefreshService(
          appContext,
          scheduler,
          dravevan,
          schedulerProperties.getPeriodLicenseRefresh());
    }

    @Bean
    LicensingOfflineService licensingOfflineService() {
      // Takes both the maximum time the server may stay unreachable and the period between
      // reachability checks from the scheduler properties.
      return new LicensingOfflineService(
          appContext,
          scheduler,
          dravevan,
          schedulerProperties.getLicenseServerUnreachableMaxTime(),
          schedulerProperties.getPeriodLicensingReachability());
    }
  }

  /**
   * Nested configuration related to licensing server address resolver
   */
  @Configuration
  @Slf4j
  static class LicensingServerAddressProviderConfiguration {

    private static final String LICENSING_PROD_SERVER_ADDRESS = "https://licensing.example";

    /**
     * Backs off when any other LicensingServerAddressProvider bean is defined, so this fixed
     * address is only the fallback.
     */
    @Bean
    @ConditionalOnMissingBean
    LicensingServerAddressProvider prodLicensingServerProvider() {
      log.debug("Configuring 'prod' server address provider");
      return () -> LICENSING_PROD_SERVER_ADDRESS;
    }
  }
}

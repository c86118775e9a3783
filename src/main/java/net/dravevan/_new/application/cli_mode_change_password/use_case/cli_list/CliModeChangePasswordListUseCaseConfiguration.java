/*
 * Spring configuration that registers the list use case as a bean. It passes the persistence
 * adapter, received through the Lombok-generated constructor, into the implementation's builder.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_list;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class CliModeChangePasswordListUseCaseConfiguration {

  @NonNull
  private final CliModeChangePasswordPersistence persistence;

  /**
   * Spring still calls this package-private bean method. By default it shares the one resulting
   * instance wherever the list use case is injected.
   */
  @Bean
  CliModeChangePasswordListUseCase cliModeChangePasswordListUseCase() {
    return CliModeChangePasswordListUseCaseImpl.builder()
                                               .persistence(persistence)
                                               .build();
  }
}

/*
 * Spring configuration that exposes the get use case as a bean. The bean is built around the
 * persistence adapter that Spring injects through the Lombok-generated all-args constructor.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_get;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class CliModeChangePasswordGetUseCaseConfiguration {

  /**
   * Lombok's null check in the generated constructor makes context startup fail with a
   * NullPointerException if no adapter is supplied.
   */
  @NonNull
  private final CliModeChangePasswordPersistence persistence;

  @Bean
  CliModeChangePasswordGetUseCase cliModeChangePasswordGetUseCase() {
    return CliModeChangePasswordGetUseCaseImpl.builder()
                                              .persistence(persistence)
                                              .build();
  }
}

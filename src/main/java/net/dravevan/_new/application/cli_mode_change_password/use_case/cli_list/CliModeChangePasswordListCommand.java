/*
 * Request object for listing entries, holding lists of passwords and descriptions plus a page
 * request. Outside this package it is created only through the builder because the constructor is
 * package-private, and equality covers all three fields.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_list;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.springframework.data.domain.Pageable;

@Builder
@Getter
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PACKAGE) // for builder
public final class CliModeChangePasswordListCommand {

  private final List<String> passwords;

  private final List<String> descriptions;

  private final Pageable pageable;

  /**
   * Null fields print as the text null.
   */
  @Override
  public String toString() {
    return "CliModeChangePasswordListCommand{" +
           "passwords=" + passwords +
           ", descriptions=" + descriptions +
           ", pageable=" + pageable +
           '}';
  }
}

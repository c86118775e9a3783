/*
 * Holds the filter values for listing CLI mode change passwords, with Lombok generating the
 * accessors, equals and hashCode.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.list;

import java.util.Collections;
import java.util.List;

import lombok.Data;

@Data
public final class CliModeChangePasswordFilterDto {

    private List<String> passwords;
    private List<String> descriptions;

    @Override
    public String toString() {
        // Only the number of passwords is printed. Each one is replaced by asterisks, so two
        // filter passwords print as [*****, *****].
        return "CliModeChangePasswordFilterDto{" +
                "passwords=" + (passwords == null ? null : Collections.nCopies(passwords.size(), "*****")) +
                ", descriptions=" + descriptions +
                '}';
    }
}

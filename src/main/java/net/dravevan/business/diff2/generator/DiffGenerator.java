/*
 * Turns an original and a revised text into a Diff for a given renderer, or fails with
 * DiffGeneratorException.
 */
package net.dravevan.business.diff2.generator;

import lombok.NonNull;

public interface DiffGenerator {

    Diff diff(@NonNull DiffContext context,
              @NonNull String original,
              @NonNull String revised,
              @NonNull DiffRendererType renderFor) throws DiffGeneratorException;

}

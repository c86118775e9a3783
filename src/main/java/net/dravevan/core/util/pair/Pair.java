package net.dravevan.core.util.pair;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Two values kept together.
 */
@Data
@AllArgsConstructor(staticName = "of")
public final class Pair<O, T> {

    private O one;
    private T two;
}

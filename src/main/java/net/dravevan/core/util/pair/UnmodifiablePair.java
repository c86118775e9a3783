package net.dravevan.core.util.pair;

import lombok.Value;

/**
 * Two values kept together, fixed once made.
 */
@Value(staticConstructor = "of")
public class UnmodifiablePair<O, T> {

    O one;
    T two;
}

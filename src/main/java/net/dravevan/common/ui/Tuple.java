package net.dravevan.common.ui;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * An immutable pair of two values.
 *
 * @param <X> type of the first value
 * @param <Y> type of the second value
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
public class Tuple<X, Y> implements Serializable {

    private static final long serialVersionUID = 4427146839560147701L;

    private final X x;
    private final Y y;
}

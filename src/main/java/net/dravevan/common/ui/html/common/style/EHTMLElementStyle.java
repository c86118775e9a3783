package net.dravevan.common.ui.html.common.style;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.html.common.type.EHTMLElementStylePropertyType;

/**
 * One inline CSS declaration, such as {@code width: 200px}.
 */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class EHTMLElementStyle implements Serializable {

    private static final long serialVersionUID = -2516993208829145706L;

    private final EHTMLElementStylePropertyType type;
    private final String value;

    public static EHTMLElementStyle of(EHTMLElementStylePropertyType type, String value) {
        return new EHTMLElementStyle(type, value);
    }

    @Override
    public String toString() {
        return type.getPropertyName() + ": " + value;
    }
}

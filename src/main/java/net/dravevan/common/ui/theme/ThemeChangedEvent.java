package net.dravevan.common.ui.theme;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.dravevan.common.ui.User;
import net.dravevan.common.ui.event.AbstractBaseEvent;

/**
 * A user chose another theme.
 */
@Getter
@ToString(callSuper = true)
@RequiredArgsConstructor
public class ThemeChangedEvent extends AbstractBaseEvent<User<?>> {

    private static final long serialVersionUID = -5250386451598233813L;

    private final String theme;
}

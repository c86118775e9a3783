/*
 * Holds one CLI command and how to send and collect it: its text, page limit, delay, newline flag,
 * whether to await echo and output, and extra echo matcher factories. Instances come only from the
 * static of methods, as the all-args constructor is private.
 */
package net.dravevan.core.cli.interaction;

import java.util.Collections;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import net.dravevan.core.cli.interaction.util.matchers.AbstractCommandEchoMatcherFactory;

@Getter
@ToString(exclude = "commandEchoMatcherFactories")
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class Command {
    
    /**
     * Means no per-command page limit: the collector then uses its security limit, and only such
     * commands have their output cached.
     */
    public static final int PAGING_UNLIMITED = -1;
    
    private final String commandToSent;
    private final int pageLimit;
    private final int delay;
    private final boolean sendAsLine;
    private final boolean waitForCommandEcho;
    private final boolean waitForOutput;
    private final Set<AbstractCommandEchoMatcherFactory> commandEchoMatcherFactories;
    
    public static Command of(String commandToSent){
        // Defaults are unlimited pages, no delay, sent as a line, waiting for echo and output, and
        // no extra echo matchers.
        return new Command(commandToSent, PAGING_UNLIMITED, 0, true, true, true, null);
    }
    
    public static Command of(String commandToSent, int pageLimit){
        return new Command(commandToSent, pageLimit, 0, true, true, true, null);
    }

    public static Command of(String commandToSent, boolean sendAsLine, boolean waitForCommandEcho, boolean waitForOutput,
            AbstractCommandEchoMatcherFactory commandEchoMatcherFactories) {

        // A null factory leaves the set null, which the collector skips; otherwise it is wrapped
        // in a one-element set.
        if (commandEchoMatcherFactories == null) {
            return new Command(commandToSent, PAGING_UNLIMITED, 0, sendAsLine, waitForCommandEcho, waitForOutput, null);
        } else {
            return new Command(commandToSent, PAGING_UNLIMITED, 0, sendAsLine, waitForCommandEcho, waitForOutput,
                    Collections.singleton(commandEchoMatcherFactories));
        }
    }
}

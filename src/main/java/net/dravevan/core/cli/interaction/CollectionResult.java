package net.dravevan.core.cli.interaction;

import lombok.Getter;
import lombok.ToString;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

/**
 * Output of a command, without its echo and the prompt that ended it.
 */
@ToString
public final class CollectionResult {

    private final String output;
    @Getter
    private final int pagesRetrieved;
    @Getter
    private final String matchedPrompt;
    @Getter
    private final String matchedOutputTermination;
    @Getter
    private final String sentCommand;
    @ToString.Exclude
    private final DeviceFamilySpecification.DriverSpecCommandEchoFormattingHook commandEchoFormattingHook;

    public CollectionResult(String output, int pagesRetrieved, String matchedPrompt, String matchedOutputTermination,
                            String sentCommand, DeviceFamilySpecification.DriverSpecCommandEchoFormattingHook commandEchoFormattingHook) {
        this.output = output;
        this.pagesRetrieved = pagesRetrieved;
        this.matchedPrompt = matchedPrompt;
        this.matchedOutputTermination = matchedOutputTermination;
        this.sentCommand = sentCommand;
        this.commandEchoFormattingHook = commandEchoFormattingHook;
    }

    /**
     * @return the output, passed through the device family's formatting when it has one
     */
    public String getOutput() {
        if (commandEchoFormattingHook == null) {
            return output;
        }
        return commandEchoFormattingHook.format(output, matchedPrompt, sentCommand);
    }
}

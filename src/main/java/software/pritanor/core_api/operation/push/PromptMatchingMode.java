package software.pritanor.core_api.operation.push;

/**
 * How the prompt after a pushed command is recognised.
 */
public enum PromptMatchingMode {
    /**
     * The prompt is learned from the device before the commands are pushed.
     */
    LEARNING,
    /**
     * The prompt of the device type is used.
     */
    SIMPLE
}

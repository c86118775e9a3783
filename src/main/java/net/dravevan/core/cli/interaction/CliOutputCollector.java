package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;

/**
 * Collects output of CLI commands from device.
 */
public interface CliOutputCollector {

    /**
     * Send command and retrieve all it's output.
     * Implementing code should be aware of possible paging in command output and handle it.
     *
     * @param command the command to send to device (ex. "show version")
     * @return the output of the sent command
     * @throws IOException if any IO error occurs (connection dropped, no data received before timeout, ...)
     */
    CollectionResult getOutputOf(String command) throws IOException, InterruptedException;

    /**
     * Send command and retrieve only a specific amount of pages of it's output.
     * Implementing code should be aware of possible paging in command output and handle it.
     *
     * @param command   the command to send to device (ex. "show version")
     * @param maxAmount number of pagination events to collect before stopping data retrieval
     * @return the output of the sent command
     * @throws IOException if any IO error occurs (connection dropped, no data received before timeout, ...)
     */
    CollectionResult getOutputOf(String command, int maxAmount) throws IOException, InterruptedException;

    /**
     * @param command Command object to send to device - command sequence, terminating pattern
     * @return the output of the sent command
     * @throws IOException          if any IO error occurs (connection dropped, no data received before timeout, ...)
     * @throws InterruptedException if the current thread is interrupted
     */
    CollectionResult getOutputOf(Command command) throws IOException, InterruptedException;

    /**
     * Provides the same functionality as {@link CliOutputCollector#getOutputOf(Command)} but without
     * a sent command.
     *
     * @param expectedTerminatingPattern pattern to stop output collection after it was found in device output
     * @return the output after it was found
     * @throws IOException if any IO error occurs (connection dropped, no data received before timeout, ...)
     */
    CollectionResult getOutput(Command expectedTerminatingPattern) throws IOException, InterruptedException;

    /**
     * Send command and search for the provided regexp in output. Returns true if regexp is found in output, false if not.
     *
     * @param command command to send to device
     * @param regexp  searched regexp in command output
     * @return true if found in output, false when not found or timeout
     * @throws IOException if any IO error occurs (unexpected data received, ...)
     */
    boolean findInOutputOf(String command, Pattern regexp) throws IOException, InterruptedException;


    /**
     * Sends the command and returns the {@link Result} of the first successful provided {@link Matcher}.
     *
     * @param regexp matchers applied to the command output
     * @return the first successful result of compound match matcher
     * @throws IOException          if any IO error occurs (unexpected data received, ...)
     * @throws InterruptedException if current thread is interrupted while waiting
     */
    Result findInOutputOf(String command, Matcher<Result>... regexp) throws IOException, InterruptedException;

    /**
     * Sends the command and returns the {@link Result} of the first successful {@link Matcher}
     * among the provided prompt and matchers.
     *
     * @param regexp matchers applied to the command output
     * @return the first successful result of compound match matcher
     * @throws IOException          if any IO error occurs (unexpected data received, ...)
     * @throws InterruptedException if current thread is interrupted while waiting
     */
    Result findInOutputOf(String command, Pattern prompt, Matcher<Result>... regexp) throws IOException, InterruptedException;

}

package net.dravevan.core.service.connection.cli;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.core.service.connection.cache.DeviceOutputCache;

import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.Result;
import net.sf.expectit.interact.InteractBuilder;
import net.sf.expectit.matcher.Matcher;

/**
 * A logged-in CLI session with a device (SSH shell or Telnet), read and written through expectit.
 */
public final class DeviceCommandLine implements Expect {

    /**
     * How the device is reached.
     */
    public enum ProxyType {
        NONE,
        NETXMS
    }

    private final Expect expect;
    private final Closeable connection;

    /**
     * Line ending the device expects after a command.
     */
    @Getter
    private final String submissionSequence;
    @Getter
    private final ProxyType proxyType;
    /**
     * Null when outputs are not cached in this session.
     */
    @Getter
    private final DeviceOutputCache cache;
    /**
     * Everything the device sent, when kept.
     */
    private final StringBuilder rawOutput;

    /**
     * What the device sent from the connection up to its first prompt or menu.
     */
    @Getter
    @Setter
    private String loginData = "";

    @Builder
    DeviceCommandLine(@NonNull Expect expect, @NonNull Closeable connection, @NonNull String submissionSequence,
                      @NonNull ProxyType proxyType, DeviceOutputCache cache, StringBuilder rawOutput) {
        this.expect = expect;
        this.connection = connection;
        this.submissionSequence = submissionSequence;
        this.proxyType = proxyType;
        this.cache = cache;
        this.rawOutput = rawOutput;
    }

    public boolean isCachingEnabled() {
        return cache != null;
    }

    /**
     * @return everything the device sent so far, null when it is not kept
     */
    public String getRawOutput() {
        if (rawOutput == null) {
            return null;
        }
        synchronized (rawOutput) {
            return rawOutput.toString();
        }
    }

    @Override
    public Expect send(String string) throws IOException {
        return expect.send(string);
    }

    @Override
    public Expect sendLine(String string) throws IOException {
        return expect.sendLine(string);
    }

    @Override
    public Expect sendLine() throws IOException {
        return expect.sendLine();
    }

    @Override
    public Expect sendBytes(byte[] bytes) throws IOException {
        return expect.sendBytes(bytes);
    }

    @Override
    public <R extends Result> R expect(Matcher<R> matcher) throws IOException {
        return expect.expect(matcher);
    }

    @Override
    public MultiResult expect(Matcher<?>... matchers) throws IOException {
        return expect.expect(matchers);
    }

    @Override
    public <R extends Result> R expect(long timeoutMs, Matcher<R> matcher) throws IOException {
        return expect.expect(timeoutMs, matcher);
    }

    @Override
    public MultiResult expect(long timeoutMs, Matcher<?>... matchers) throws IOException {
        return expect.expect(timeoutMs, matchers);
    }

    @Override
    public <R extends Result> R expectIn(int input, Matcher<R> matcher) throws IOException {
        return expect.expectIn(input, matcher);
    }

    @Override
    public <R extends Result> R expectIn(int input, long timeoutMs, Matcher<R> matcher) throws IOException {
        return expect.expectIn(input, timeoutMs, matcher);
    }

    @Override
    public MultiResult expectIn(int input, long timeoutMs, Matcher<?>... matchers) throws IOException {
        return expect.expectIn(input, timeoutMs, matchers);
    }

    @Override
    public Expect withTimeout(long duration, TimeUnit unit) {
        return expect.withTimeout(duration, unit);
    }

    @Override
    public Expect withInfiniteTimeout() {
        return expect.withInfiniteTimeout();
    }

    @Override
    public InteractBuilder interact() {
        return expect.interact();
    }

    @Override
    public InteractBuilder interactWith(int input) {
        return expect.interactWith(input);
    }

    /**
     * Closes the session and its connection.
     */
    @Override
    public void close() throws IOException {
        try {
            expect.close();
        } finally {
            connection.close();
        }
    }
}

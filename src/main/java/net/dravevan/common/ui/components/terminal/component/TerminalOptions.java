/*
 * Holds the settings a TerminalComponent is built from: a set of extensions, a connection details
 * provider, connect and disconnect actions, a protocol provider, a data sender and four string
 * suppliers. Instances come only from the Lombok builder, whose methods take a "with" prefix; the
 * hand-written methods in the nested builder class take the place of the extension methods Lombok
 * would otherwise generate. Every field is final except the protocol provider and data sender,
 * which protected setters can replace later. The listener set starts empty and is filled through
 * its getter, not the builder.
 */
package net.dravevan.common.ui.components.terminal.component;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

import net.dravevan.common.ui.components.terminal.definition.EXtermExtensionDefinition;
import net.dravevan.common.ui.components.terminal.misc.TerminalConnectAction;
import net.dravevan.common.ui.components.terminal.misc.TerminalConnectionChangedListener;
import net.dravevan.common.ui.components.terminal.misc.TerminalConnectionDetailsProvider;
import net.dravevan.common.ui.components.terminal.misc.TerminalDataSender;
import net.dravevan.common.ui.components.terminal.misc.TerminalDisconnectAction;
import net.dravevan.common.ui.components.terminal.misc.TerminalProtocolProvider;

/**
 * Basic setup of {@link TerminalComponent}
 *
 */
@ToString(exclude = "dataSender")
@EqualsAndHashCode
public class TerminalOptions {

  @NonNull
  private final ImmutableSet<EXtermExtensionDefinition> extensions;
  /**
   * Created per instance and not a constructor parameter, so the builder cannot supply listeners.
   * The concurrent set lets listeners be added while others iterate it, and it rejects null
   * elements.
   */
  @NonNull
  @Getter
  private final Set<TerminalConnectionChangedListener> connectionChangedListeners = Sets.newConcurrentHashSet();
  @NonNull
  @Getter
  private final TerminalConnectionDetailsProvider terminalConnectionDetailsProvider;
  @NonNull
  @Getter
  private final TerminalDisconnectAction disconnectAction;
  @NonNull
  @Getter
  private final TerminalConnectAction connectAction;

  /**
   * The protected setter limits replacement to this package and subclasses. Unlike the four
   * required fields, this one has no null check, so it may be null.
   */
  @Setter(AccessLevel.PROTECTED)
  @Getter
  private TerminalProtocolProvider protocolProvider;
  @Setter(AccessLevel.PROTECTED)
  @Getter
  private TerminalDataSender dataSender;

  /**
   * None of the four suppliers is null-checked, so any of them may be null when it was not set on
   * the builder.
   */
  @Getter
  private final Supplier<String> enableCommandSupplier;
  @Getter
  private final Supplier<String> enablePasswordSupplier;
  @Getter
  private final Supplier<String> configureCommandSupplier;
  @Getter
  private final Supplier<String> configurePasswordSupplier;

  /**
   * Extensions of the terminal component
   */
  public @NonNull ImmutableSet<EXtermExtensionDefinition> getExtensions() {

    return this.extensions;
  }

  @Builder(setterPrefix = "with")
  TerminalOptions(
      @NonNull @Singular final ImmutableSet<EXtermExtensionDefinition> extensions,
      @NonNull final TerminalConnectionDetailsProvider terminalConnectionDetailsProvider,
      @NonNull final TerminalDisconnectAction disconnectAction,
      @NonNull final TerminalConnectAction connectAction,
      final TerminalProtocolProvider protocolProvider,
      final TerminalDataSender dataSender,
      final Supplier<String> enableCommandSupplier, final Supplier<String> enablePasswordSupplier,
      final Supplier<String> configureCommandSupplier, final Supplier<String> configurePasswordSupplier) {

    this.extensions = extensions;
    this.terminalConnectionDetailsProvider = terminalConnectionDetailsProvider;
    this.disconnectAction = disconnectAction;
    this.connectAction = connectAction;

    this.protocolProvider = protocolProvider;
    this.dataSender = dataSender;

    this.enableCommandSupplier = enableCommandSupplier;
    this.enablePasswordSupplier = enablePasswordSupplier;
    this.configureCommandSupplier = configureCommandSupplier;
    this.configurePasswordSupplier = configurePasswordSupplier;
  }

  /**
   * Declared explicitly, so Lombok does not generate its own builder() factory.
   */
  public static TerminalOptionsBuilder builder() {

    return new TerminalOptionsBuilder();
  }

  public static class TerminalOptionsBuilder {

    /**
     * The Guava builder is created on first use. Adding the same extension twice yields one entry
     * after build, and a null extension is rejected by Guava with NullPointerException.
     */
    public TerminalOptionsBuilder withExtension(final EXtermExtensionDefinition extension) {

      if (this.extensions == null) {
        this.extensions = ImmutableSet.builder();
      }
      this.extensions.add(extension);
      return this;
    }

    /**
     * The elements are appended in iteration order after any extensions added earlier. For
     * example, withExtension(a) followed by withExtensions([b, a]) builds {a, b}.
     */
    public TerminalOptionsBuilder withExtensions(final Iterable<? extends EXtermExtensionDefinition> extensions) {

      if (extensions == null) {
        throw new NullPointerException("extensions cannot be null");
      }
      if (this.extensions == null) {
        this.extensions = ImmutableSet.builder();
      }
      this.extensions.addAll(extensions);
      return this;
    }

    /**
     * Dropping the builder makes build() produce an empty extension set, unless more extensions
     * are added afterwards.
     */
    public TerminalOptionsBuilder clearExtensions() {

      this.extensions = null;
      return this;
    }
  }
}

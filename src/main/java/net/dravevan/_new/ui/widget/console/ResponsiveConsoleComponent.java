package net.dravevan._new.ui.widget.console;

import com.vaadin.data.HasValue;
import com.vaadin.event.FieldEvents;
import com.vaadin.shared.Registration;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.utils.DravevanUtilsJS;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.Nullable;

@Slf4j
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class ResponsiveConsoleComponent extends CssLayout implements IResponsiveConsoleActions, Serializable {

    private static final long serialVersionUID = 6012929629882724626L;

    private static final int LINE_LISTENER_DEBOUNCE_MS = 100; // in milliseconds
    private static final String INPUT_CONSOLE_NUMBERS_ID = "default-input-console-numbers";
    private static final String INPUT_CONSOLE_CONTENT_ID = "default-input-console-content";
    private static final int DEFAULT_INPUT_CONSOLE_CONTENT_MAX_LENGTH = 4355000;
    private static final int CONSOLE_LINES_STARTING_NUMBER_DEFAULT = 0;
    private static final String HAS_DATA_MARKER_ATTRIBUTE_FOR_CSS = "hasContent";

    private String inputConsoleNumbersId;
    private String inputConsoleContentId;
    private String inputConsolePlaceholderText;

    @Builder.Default
    private int inputConsoleContentMaxLength = DEFAULT_INPUT_CONSOLE_CONTENT_MAX_LENGTH;

    @Builder.Default
    private boolean subtitleVisible = true;

    @Getter
    @Builder.Default
    private Integer consoleLinesStartingNumber = CONSOLE_LINES_STARTING_NUMBER_DEFAULT;

    @Getter
    private final Label subtitle = new Label();
    @Getter
    private final TextArea inputConsoleLineNumbers = new TextArea();
    @Getter
    private final TextArea inputConsole = new TextArea();
    private final CssLayout consoleWrapper = new CssLayout();

    // ALWAYS check for null and NEVER iterate and modify the Collection while it is iterated!!!!!!
    private final Set<IConsoleInputChangedAction> consoleInputChangedActions = new HashSet<>();

    public ResponsiveConsoleComponent() {
        inputConsoleContentMaxLength = DEFAULT_INPUT_CONSOLE_CONTENT_MAX_LENGTH;
        subtitleVisible = true;
        consoleLinesStartingNumber = CONSOLE_LINES_STARTING_NUMBER_DEFAULT;
        init();
    }

    /**
     * The ids and the placeholder text are read only while the content is built here. When the
     * instance comes from the builder or the all-args constructor, which do not call this, set
     * those fields first and then call init() once.
     */
    public void init() {
        createContent();
    }

    private void createContent() {
        subtitle.setStyleName("device-content-subtitle");
        subtitle.setVisible(subtitleVisible);

        addComponent(subtitle);

        setStyleName("responsive-console-component");

        createConsoleComponent();
    }

    private void createConsoleComponent() {

        consoleWrapper.setStyleName("input-console");

        inputConsoleLineNumbers.setStyleName("input-console-lines");
        inputConsoleLineNumbers.setReadOnly(true);
        inputConsoleLineNumbers.setWordWrap(false);
        inputConsoleLineNumbers.setResponsive(true);
        // Focusing the read-only number column moves focus to the content area, so the caret
        // always lands where typing works.
        inputConsoleLineNumbers.addFocusListener((FieldEvents.FocusListener & Serializable) event -> inputConsole.focus());
        inputConsoleLineNumbers.setId(StringUtils.isBlank(inputConsoleNumbersId) ?
                INPUT_CONSOLE_NUMBERS_ID :
                inputConsoleNumbersId
            );
        consoleWrapper.addComponent(inputConsoleLineNumbers);

        inputConsole.setReadOnly(false);
        inputConsole.setWordWrap(false);
        inputConsole.setResponsive(true);
        inputConsole.setId(StringUtils.isBlank(inputConsoleContentId) ?
                INPUT_CONSOLE_CONTENT_ID :
                inputConsoleContentId
            );
        inputConsole.setStyleName("input-console-content");

        // registers input change listener
        inputConsole.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) this::onConsoleInputValueChanged);

        // In TIMEOUT mode the browser sends the value only after typing pauses for this many
        // milliseconds, which limits how often line numbers are rebuilt.
        inputConsole.setValueChangeTimeout(LINE_LISTENER_DEBOUNCE_MS);
        inputConsole.setValueChangeMode(ValueChangeMode.TIMEOUT);
        inputConsole.setMaxLength(inputConsoleContentMaxLength);

        // sets auto focus to the input field
        inputConsole.focus();

        consoleWrapper.addComponent(inputConsole);

        if (StringUtils.isNotBlank(inputConsolePlaceholderText)) {
            addPlaceholderConsoleTexts(inputConsolePlaceholderText);
        }

        // keep the scrolling of the line numbers in sync with the content
        DravevanUtilsJS.syncScrollBars(inputConsole, inputConsoleLineNumbers);

        addComponent(consoleWrapper);
    }

    /**
     * The number column gets a matching placeholder, so every placeholder line shows a number.
     */
    public void addPlaceholderConsoleTexts(final String consolePlaceholderContent) {
        inputConsole.setPlaceholder(consolePlaceholderContent);

        inputConsoleLineNumbers.setPlaceholder(
            transformTextToLineNumbers(consolePlaceholderContent, null).getLineNumbersStringRepresentation()
        );
    }

    /**
     * The first adaptLineNumbers call stores fresh data before the actions run, so
     * getInputConsoleData() hands them the current text. The data they see carries no invalid
     * marks.
     */
    private void onConsoleInputValueChanged(@NonNull HasValue.ValueChangeEvent<String> event) {
        final String inputConsoleContent = event.getValue();

        adaptLineNumbers(inputConsoleContent, null);

        if (consoleInputChangedActions != null && !consoleInputChangedActions.isEmpty()) {
            // Console input validations
            final List<ConsoleValidationResult> validationResults = new ArrayList<>();
            for (final IConsoleInputChangedAction action : consoleInputChangedActions) {
                {
                    final Optional<ConsoleValidationResult> validationResult = action.execute(getInputConsoleData());

                    if (!validationResult.isPresent()) {
                        continue; // the action was OK and its execution resulted with an empty result - continue
                    }

                    // if the action found why result is not valid, then add it
                    validationResults.add(validationResult.get());
                }

            }

            // The invalid numbers of all actions are merged into one set. They are used as they
            // are, so actions must report numbers in the displayed numbering, including the
            // starting offset.
            if (validationResults.isEmpty()) {
                // ALl validations were successful - no need to add warnings to the line numbers
                adaptLineNumbers(inputConsoleContent, null);
            } else {
                // there was at least one action that reported a mistake - all line numbers from all actions should be added as warnings
                final Set<Integer> invalidLineNumbers = validationResults.stream()
                        .flatMap(result -> result.getInvalidLineNumbers().stream())
                        .collect(Collectors.toSet());

                adaptLineNumbers(inputConsoleContent, invalidLineNumbers);
            }
        }

    }

    /**
     * The event is marked as not user-originated, uses the content area as its source and carries
     * the given old value.
     */
    public void fireConsoleInputValueChangedEvent(@NonNull String oldValue) {
        final HasValue.ValueChangeEvent<String> event = new HasValue.ValueChangeEvent<>(inputConsole, oldValue, false);
        onConsoleInputValueChanged(event);
    }

    private void adaptLineNumbers(@NonNull String inputConsoleContent, @Nullable Set<Integer> invalidLineNumbers) {

        // Empty text stores EMPTY_INSTANCE and drops the CSS marker instead of rendering a single
        // line number.
        if (inputConsoleContent.isEmpty()) {
            // if the text area is empty then no line numbers should visible
            inputConsoleLineNumbers.clear();
            // empty the data used for the content
            inputConsole.setData(InputConsoleData.EMPTY_INSTANCE);

            // remove marker for css if content empty
            DravevanUtilsJS.removeAttribute(HAS_DATA_MARKER_ATTRIBUTE_FOR_CSS, inputConsole, inputConsoleLineNumbers, consoleWrapper);

            // if there is no content then no further action is needed
            return;
        }

        // add marker for css
        DravevanUtilsJS.addAttribute(HAS_DATA_MARKER_ATTRIBUTE_FOR_CSS, "", inputConsole, inputConsoleLineNumbers, consoleWrapper);

        // else if there is really an input then the line numbers need to be check if they correspond
        inputConsoleLineNumbers.clear();

        final InputConsoleData inputConsoleData = transformTextToLineNumbers(inputConsoleContent, invalidLineNumbers);

        inputConsole.setData(inputConsoleData);
        inputConsoleLineNumbers.setValue(inputConsoleData.getLineNumbersStringRepresentation());
    }

    /**
     * Splitting on \R with limit -1 keeps trailing empty lines, so "a\nb\n" counts as three lines.
     * Every number is followed by "\n"; with a starting number of 0, "a\nb" renders as "0\n1\n".
     */
    private InputConsoleData transformTextToLineNumbers(@NonNull String consoleContentData, @Nullable Set<Integer> invalidLineNumbers) {
        // An AtomicInteger serves as the counter because the lambda below cannot reassign a local
        // variable.
        final AtomicInteger lineIterator = new AtomicInteger(consoleLinesStartingNumber);
        final List<String> consoleContentDataPerLine = new ArrayList<>();

        final String stringRepresentation = Arrays.stream(
                consoleContentData.split("\\R", -1))
                .map(line -> {
                    // for every line its data is added
                    consoleContentDataPerLine.add(line);

                    final int lineNumber = lineIterator.getAndIncrement();
                    // add "!" pre-character to line number if the line number is in the provided set
                    if (invalidLineNumbers != null && !invalidLineNumbers.isEmpty() && invalidLineNumbers.contains(lineNumber)) {
                        return "!" + lineNumber + "\n";
                    }
                    return lineNumber + "\n";
                })
                .collect(Collectors.joining());

        // lineIterator now holds start + line count, not the count alone. Starting at 1, two lines
        // give 3. The invalid set may be null here.
        return InputConsoleData.of(consoleLinesStartingNumber, lineIterator.get(), invalidLineNumbers, stringRepresentation, consoleContentData, consoleContentDataPerLine);
    }

    @Override
    public void postInvalidateLineNumbers(@NonNull Collection<Integer> additionalInvalidLineNumbers) {
        // This relies on data already being set on the content area by an earlier change or by
        // getInputConsoleData().
        final InputConsoleData inputConsoleData = (InputConsoleData) getInputConsole().getData();

        final Set<Integer> invalidLineNumbers = inputConsoleData.getInvalidLineNumbers() != null
                ? new HashSet<>(inputConsoleData.getInvalidLineNumbers())
                : new HashSet<>();

        // if the starting number is different than possible line numbers to be re-validated they have to be offsetted
        if (consoleLinesStartingNumber != 0) {
            for (final Integer lineNumber : additionalInvalidLineNumbers) {
                invalidLineNumbers.add(consoleLinesStartingNumber + lineNumber);
            }
        } else {
            invalidLineNumbers.addAll(additionalInvalidLineNumbers);
        }

        // re-render the line numbers with the updated invalid lines
        adaptLineNumbers(inputConsoleData.getConsoleContent(), invalidLineNumbers);
    }

    @Override
    public InputConsoleData getInputConsoleData() {
        if (inputConsole.getData() != null) {
            return (InputConsoleData) inputConsole.getData();
        } else {
            final InputConsoleData inputConsoleData = transformTextToLineNumbers("", null);
            inputConsole.setData(inputConsoleData);

            return inputConsoleData;
        }

    }

    @Override
    public void reSynchronizeScrollbarsIfPossible() {
        if (!Objects.isNull(inputConsole) && !Objects.isNull(inputConsoleLineNumbers)) {
            DravevanUtilsJS.syncScrollBars(inputConsole, inputConsoleLineNumbers);
            log.debug("Scrollbar synchronized between '{}' and '{}'", inputConsole.getId(), inputConsoleLineNumbers.getId());
        } else {
            log.warn("Scrollbar synchronization was not possible! Some elements are null!");
        }
    }

    @Override
    public Registration addOnConsoleChangedAction(@NonNull IConsoleInputChangedAction action) {
        if (consoleInputChangedActions != null) {
            consoleInputChangedActions.add(action);
        }

        // Calling remove again, or once the set is empty, does nothing.
        return (Registration & Serializable) () -> {
            if (consoleInputChangedActions == null || consoleInputChangedActions.isEmpty()) {
                return;
            }

            consoleInputChangedActions.remove(action);
        };
    }

    /**
     * Built only through of(), which rejects a null set.
     */
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static class ConsoleValidationResult {

        /**
         * This set represents the indexes/numbers of the lines that were invalid in the validation.
         */
        @NonNull
        private final Set<Integer> invalidLineNumbers;

        @NonNull
        public Set<Integer> getInvalidLineNumbers() {
            return invalidLineNumbers;
        }

        public static ConsoleValidationResult of(@NonNull final Set<Integer> invalidLineNumbers) {
            return new ConsoleValidationResult(invalidLineNumbers);
        }

    }

    /**
     * Represents a functional interface for execution when the input in the console text-area is changed
     * on the GUI part.
     */
    @FunctionalInterface
    public interface IConsoleInputChangedAction {

        /**
         * Execution of the action. on the {@link com.vaadin.data.HasValue.ValueChangeEvent} event.
         *
         * @param inputConsoleData passes the GUI data and state to the executing implementation
         * @return optional result of the validation. If an empty optional is returned, the validation is
         * assumed to be a success.
         */
         Optional<ConsoleValidationResult> execute(@NonNull final InputConsoleData inputConsoleData);

    }

    /**
     * Equality and hashing cover every field, including the full content and its per-line split.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class InputConsoleData implements Serializable {
        private static final long serialVersionUID = -8413983751122198526L;

        /**
         * The shared instance for empty content. Its collections are immutable.
         */
        public static final InputConsoleData EMPTY_INSTANCE = createEmptyInstance();


        private final int consoleLinesStartingNumber;
        private final int lineNumbers;
        private final Set<Integer> invalidLineNumbers;
        private final String lineNumbersStringRepresentation;
        private final String consoleContent;

        private final List<String> consoleContentPerLine;

        private static InputConsoleData createEmptyInstance() {
            return new InputConsoleData(0, 0, Collections.emptySet(), "", "", Collections.emptyList());
        }

        protected static InputConsoleData of(final int consoleLinesStartingNumber, final int lineNumbers, final Set<Integer> invalidLineNumbers, final String lineNumbersStringRepresentation, final String consoleContent, final List<String> consoleContentPerLine) {
            return new InputConsoleData(consoleLinesStartingNumber, lineNumbers, invalidLineNumbers, lineNumbersStringRepresentation, consoleContent, consoleContentPerLine);
        }
    }
}

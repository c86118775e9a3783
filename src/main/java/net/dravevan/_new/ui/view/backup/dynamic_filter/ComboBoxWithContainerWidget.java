/*
 * A Vaadin layout that lets the user pick several keys from a combo box, turning each pick into a
 * closable button in a container and taking that key out of the combo's list. Closing a button
 * puts the key back in the list, in caption order. configureComboBox must run first, because it
 * sets comboboxValues, dataProviderSet and the binder rule that the other methods read.
 * selectedItems, dataProviderSet and the combo's data provider are shared state, kept in step by
 * the selection listener, the populate methods and the inner close handler.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.CustomComponent;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.common.ui.widget.FComboBox;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.DeviceType;

final class ComboBoxWithContainerWidget extends MVerticalLayout {
    private static final long serialVersionUID = 8064021992495906071L;

    private final ComboBox<String> comboBox;
    private final MCssLayout container;
    /**
     * Holds keys, not captions. setSelectedItems stores the caller's set itself, so later adds and
     * removes change that same set.
     */
    private Set<String> selectedItems;
    /**
     * Maps each key to its caption, ordered by caption, and is never shrunk. It is used to restore
     * closed keys and to map captions back to keys.
     */
    private Map<String, String> comboboxValues;
    /**
     * Keys still offered in the combo box. The close handler replaces this set, so every provider
     * is rebuilt from the current reference.
     */
    private Set<String> dataProviderSet;
    private String prompt;

    private final BeanValidationBinder<ApplyToValue> binder;

    ComboBoxWithContainerWidget() {
        this.selectedItems = new HashSet<>();
        this.prompt = "";
        this.binder = new BeanValidationBinder<>(ApplyToValue.class);
        this.container = new MCssLayout().withFullWidth();

        this.comboBox = new FComboBox();

        this.withDefaultComponentAlignment(Alignment.MIDDLE_LEFT)
                .withMargin(false)
                .add(
                        new MHorizontalLayout().withMargin(false).add(
                                new MVerticalLayout().withMargin(false).withSpacing(false)
                                        .withWidth("430px")
                                        .add(comboBox)
                        ))
                .add(container);
    }

    public void configureComboBox(@NonNull Map<String, String> mappedValues, String prompt, String requiredErrorMessage) {
        // Sorting by caption fixes the order of the options shown in the combo box.
        this.comboboxValues = getSortedValues(mappedValues.entrySet().stream());
        this.prompt = prompt;

        //Bind dataValue for validation
        this.binder.forField(comboBox)
                .asRequired(requiredErrorMessage)
                .bind(ApplyToValue::getValue,
                        ApplyToValue::setValue);

        this.comboBox.setEmptySelectionAllowed(false);
        this.comboBox.setTextInputAllowed(true);
        this.comboBox.setPlaceholder(prompt);
        this.comboBox.setWidthFull();

        this.dataProviderSet = new LinkedHashSet<>(comboboxValues.keySet());
        this.comboBox.setDataProvider(new ListDataProvider<>(dataProviderSet));
        this.comboBox.setItemCaptionGenerator(mappedValues::get);
        // A pick fires this listener with the key. The clear() inside
        // removeFromComboBoxAndAddToContainer fires it again with null, which the null check
        // skips.
        this.comboBox.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable)
                event -> {
                    final String value = event.getValue();
                    if (Objects.nonNull(value)) {
                        removeFromComboBoxAndAddToContainer(value);
                        selectedItems.add(value);
                        getUI().focus();
                        // After a pick the required marker is hidden, and validate() clears any
                        // error shown earlier.
                        comboBox.setRequiredIndicatorVisible(false);
                        binder.validate();
                    }
                }
        );
    }

    private void removeFromComboBoxAndAddToContainer(String selectedValue) {
        // Only keys known to comboboxValues get a label. An unknown preselected key is skipped,
        // but the combo box is still cleared and re-prompted.
        if (Objects.nonNull(comboboxValues.get(selectedValue))) {
            this.container.add(new ClosableLabelWidget(comboboxValues.get(selectedValue)));
            this.dataProviderSet.remove(selectedValue);
        }

        this.comboBox.setDataProvider(new ListDataProvider<>(dataProviderSet));
        this.comboBox.clear();
        this.comboBox.setPlaceholder(prompt);
    }

    String getValueNameCaption(String valueName) {
        // Example: a 40-character name becomes its first 29 characters plus "...", 32 in all,
        // while a 32-character name is kept whole.
        if (valueName.length() > 32) {
            return valueName.substring(0, 29) + "...";
        }

        return valueName;
    }

    public void populateAppliedToItemsContainer() {
        // The required marker is shown only when nothing is preselected. Each preselected key then
        // gets its label and leaves the list.
        this.comboBox.setRequiredIndicatorVisible(this.selectedItems.isEmpty());
        this.selectedItems.forEach(this::removeFromComboBoxAndAddToContainer);
    }

    public void populateAppliedToDeviceTypeItemsContainer(Set<DeviceType> deviceTypes) {
        this.comboBox.setRequiredIndicatorVisible(
                this.selectedItems.isEmpty()
        );

        // Key is the enum name and the label is the value's string form followed by its name in
        // brackets. These keys are not added to selectedItems.
        final Map<String, String> map = deviceTypes.stream()
                .collect(Collectors.toMap(
                        Enum::name, v -> v + " (" + v.name() + ")"));

        map.keySet().forEach(selectedItem -> {
            this.container.add(new ClosableLabelWidget(map.get(selectedItem)));
            this.dataProviderSet.remove(selectedItem);
            // Tells the combo box to re-read the set its provider wraps after a key was removed
            // from it.
            this.comboBox.getDataProvider().refreshAll();
        });
    }

    public boolean isValid() {
        // the binder only sees the combo box, which is cleared after each selection
        if (this.selectedItems.isEmpty()) {
            // With no picks the combo box is empty, so the required rule fails and reports its
            // message. Once any pick exists, the result is true without checking.
            return binder.validate().isOk();
        }

        return true;
    }

    /**
     * The merge function keeps the first value for a repeated key, and LinkedHashMap keeps the
     * sorted order.
     */
    private Map<String, String> getSortedValues(Stream<Map.Entry<String, String>> entryStream) {
        return entryStream
                .sorted(Map.Entry.comparingByValue())
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (oldValue, newValue) -> oldValue,
                        LinkedHashMap::new
                ));
    }

    public ComboBox<String> getComboBox() {
        return comboBox;
    }

    public MCssLayout getContainer() {
        return container;
    }

    public Set<String> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(final Set<String> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Bean that only carries the combo value, so the binder can apply the required rule.
     */
    @Getter
    @Setter
    private static class ApplyToValue {

        private String value;

    }

    /**
     * Non-static so it can reach the outer widget's sets, container and combo box.
     */
    private class ClosableLabelWidget extends CustomComponent {

        private static final long serialVersionUID = 4287647923627750407L;

        private ClosableLabelWidget(@NonNull final String labelName) {
            setSizeUndefined();

            // The caption may be shortened, so the full label is kept as the tooltip.
            final MButton closeButton = new MButton()
                    .withDescription(labelName)
                    .withIcon(FontAwesome.CLOSE)
                    .withCaption(getValueNameCaption(labelName))
                    .withStyleName("icon-only")
                    .withListener((Button.ClickListener & Serializable)
                            event -> onCloseActionEvent(labelName));

            setCompositionRoot(new MHorizontalLayout()
                    .withStyleName("padding")
                    .withUndefinedWidth()
                    .withSpacing(false)
                    .add(closeButton));
        }

        /**
         * Example: with Alpha and Gamma still offered, closing Beta first appends its key to the
         * end of the set. Rebuilding from comboboxValues then restores the order Alpha, Beta,
         * Gamma.
         */
        private void onCloseActionEvent(final String labelName) {
            String valueName = findValueByLabelName(labelName);

            selectedItems.remove(valueName);
            container.removeComponent(this);

            dataProviderSet.add(valueName);

            final Map<String, String> sortedValues = getSortedValues(comboboxValues.entrySet().stream()
                    .filter(entry -> dataProviderSet.contains(entry.getKey())));

            dataProviderSet = new LinkedHashSet<>(sortedValues.keySet());
            comboBox.setDataProvider(new ListDataProvider<>(dataProviderSet));

            // Closing the last pick brings the required marker back.
            if (selectedItems.isEmpty()) {
                comboBox.setRequiredIndicatorVisible(true);
            }
        }

        /**
         * Linear search by caption. The first key whose caption matches wins, and an empty string
         * is returned when none matches.
         */
        private String findValueByLabelName(String labelName) {
            for (String key : comboboxValues.keySet()) {
                if (comboboxValues.get(key).equals(labelName)) {
                    return key;
                }
            }
            return "";
        }
    }

}

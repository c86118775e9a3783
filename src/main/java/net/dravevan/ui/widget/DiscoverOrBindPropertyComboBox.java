/*
 * Offers a form field whose value is one entity of type T, picked through a read-only combo box
 * that lists a discover entry, a bind entry and, once something is bound, an entry naming the
 * bound entity. Picking the discover entry drops the bound entity. Picking the bind entry opens
 * the supplied window, whose bind listener feeds the chosen entity back through setValue into
 * doSetValue. The bound entity is kept in configuredBoundProperty and its label in the shared
 * items list, and the two are added and removed together. Whenever the window closes or reset
 * runs, the selection is set back to match that state.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.Registration;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.data.schema.AbstractEntity;

public class DiscoverOrBindPropertyComboBox<T extends AbstractEntity> extends CustomField<T> {

    private static final long serialVersionUID = 174378353565886385L;

    /**
     * Labels shown in the combo box: the two template entries, plus at most one bound-entity
     * label, which doSetValue appends and clearBoundProperty removes.
     */
    private final Collection<String> items;
    private final ComboBox<String> comboBox;
    private final Configuration configuration;
    private final HasValue.ValueChangeListener<String> itemChangeListener;

    private final BoundPropertyNameGenerator<T> boundPropertyNameGenerator;

    /**
     * Current field value, returned by getValue; null means no entity is bound and no bound label
     * is in items.
     */
    private T configuredBoundProperty;

    /**
     * Kept so resolveComboBox can detach itemChangeListener before it changes the selection and
     * attach it again afterwards.
     */
    private Registration changeListenerRegistration;

    public DiscoverOrBindPropertyComboBox(final @NonNull Configuration configuration,
                                          final @NonNull BoundPropertyNameGenerator<T> nameGenerator,
                                          final @NonNull BindPropertyWindow<T> bindPropertyWindow) {
        this.configuration = configuration;
        this.boundPropertyNameGenerator = nameGenerator;

        this.comboBox = Objects.nonNull(configuration.getComboBox()) ? configuration.getComboBox() : new FComboBox<>();
        this.comboBox.setWidth(100, Sizeable.Unit.PERCENTAGE);
        this.setCaption(configuration.getCaption());
        // With text input and the empty choice turned off, the selection is always one of the
        // listed labels.
        this.comboBox.setTextInputAllowed(false);
        this.comboBox.setEmptySelectionAllowed(false);
        this.items = new ArrayList<>(Arrays.asList(
                configuration.getDiscoverItemTemplate(),
                configuration.getBindItemTemplate()));

        ListDataProvider<String> dataProvider = new ListDataProvider<>(items);
        this.comboBox.setDataProvider(dataProvider);
        this.comboBox.setValue(configuration.getDiscoverItemTemplate());

        bindPropertyWindow.setBindListener(this::setValue);

        // After any close, with or without a binding, the selection is restored; otherwise the
        // combo box would keep showing the bind entry, and picking it again would fire no change
        // because the value would not differ.
        bindPropertyWindow.addCloseListener((Window.CloseListener & Serializable) e -> resolveComboBox());

        // Any other selection, such as the bound label, falls through both checks and does
        // nothing.
        this.itemChangeListener = (HasValue.ValueChangeListener<String> & Serializable) event -> {
            final Object selectedValue = event.getValue();

            if (Objects.equals(configuration.getDiscoverItemTemplate(), selectedValue)) {
                clearBoundProperty();
            } else if (Objects.equals(configuration.getBindItemTemplate(), selectedValue)) {
                bindPropertyWindow.open();
            }
        };

        this.addDetachListener((ClientConnector.DetachListener & Serializable) detachEvent -> bindPropertyWindow.close());

        // Sets the starting selection and registers the listener for the first time;
        // changeListenerRegistration is still null here, so nothing is removed.
        resolveComboBox();
    }

    @Override
    protected Component initContent() {
        return this.comboBox;
    }

    @Override
    protected void doSetValue(T property) {
        // The previous bound label, if any, is removed first, so items never holds two.
        clearBoundProperty();

        final String propertyItem = getBoundItemId(property);

        this.items.add(propertyItem);

        // Handing the list over again makes the combo box show the new label.
        this.comboBox.setItems(this.items);

        // The listener is still registered, but the bound label matches neither template, so this
        // selection triggers nothing.
        this.comboBox.setValue(propertyItem);

        this.configuredBoundProperty = property;
    }

    @Override
    public T getValue() {
        return this.configuredBoundProperty;
    }

    /**
     * Drops the bound entity and shows the discover entry again without firing the listener.
     */
    public void reset() {
        clearBoundProperty();

        resolveComboBox();
    }

    private void resolveComboBox() {
        // remove change value listener
        Optional.ofNullable(changeListenerRegistration)
                .ifPresent(Registration::remove);

        // this prevents propagation of setValue to setValue(discoverTemplate)
        // removed value change listener will not trigger value change event
        comboBox.setValue(
                Objects.isNull(configuredBoundProperty) ?
                        this.configuration.getDiscoverItemTemplate() :
                        getBoundItemId(this.configuredBoundProperty));

        changeListenerRegistration = comboBox.addValueChangeListener(itemChangeListener);
    }

    private void clearBoundProperty() {
        if (Objects.nonNull(configuredBoundProperty)) {
            this.items.remove(getBoundItemId(configuredBoundProperty));
            this.configuredBoundProperty = null;
        }
    }

    /**
     * Fills boundItemTemplate with the generator's name for the entity; for example, template
     * "Bound: %s" and name "dns" give "Bound: dns". clearBoundProperty removes by this string, so
     * the same entity must keep producing the same name.
     */
    private String getBoundItemId(final T property) {
        return String.format(
                this.configuration.getBoundItemTemplate(),
                this.boundPropertyNameGenerator.getName(property));
    }

    /**
     * Built with Lombok's builder: caption and boundItemTemplate are required, the two entry
     * labels default to "Discover" and "Bind...", and comboBox may be left null to get a new
     * FComboBox.
     */
    @Getter
    @Builder
    public static class Configuration implements Serializable {

        private static final long serialVersionUID = -5161802916013144248L;

        @NonNull
        private final String caption;
        @Builder.Default
        private final String discoverItemTemplate = "Discover";
        @Builder.Default
        private final String bindItemTemplate = "Bind...";
        @NonNull
        private final String boundItemTemplate;
        private final ComboBox<String> comboBox;
    }

    @FunctionalInterface
    public interface BoundPropertyNameGenerator<T extends AbstractEntity> {
        String getName(final T property);
    }

}

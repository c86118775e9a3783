package net.dravevan.ui.widget.retention;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.NonNull;

import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.data.schema.AbstractRetention;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * An abstract retention widget that provides the basic common behaviour across all types of retention widgets.
 *
 * @param <T> Retention object that must extend {@link AbstractRetention}
 */
abstract class AbstractRetentionWidget<T extends AbstractRetention> extends AbstractWidget {

    /**
     * The widget needs build() before setRetention(), because the binder and the enable rules are
     * created in build(). It also needs both setSaveConsumer and setRunOpNowNotifier before
     * build().
     */
    private static final long serialVersionUID = -6957397501199899742L;

    /**
     * Holds the enable/disable rules registered in build(). apply() re-evaluates all of them on
     * each bound field change and on each setRetention.
     */
    private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

    private final Class<T> clazz;

    private MCheckBox enableCheckBox;
    private IntegerField retentionValueField;
    private MButton runOpNowButton;
    private MCssLayout descriptionLayout;
    private MLabel postInputDaysLabel;
    private MLabel preInputDaysLabel;

    private BeanValidationBinder<T> binder;

    @NonNull
    private Consumer<T> saveConsumer;

    @NonNull
    private RunOpClickNotifier runOpNowNotifier;

    /**
     * Snapshot of the last loaded retention. The binder edits a separate copy, so comparing the
     * two detects unsaved edits. Only setRetention replaces this object; saving does not.
     */
    private T originRetention;

    /**
     * Instantiate a new {@link AbstractRetentionWidget}.
     *
     * @param role  the requested {@link Role} for the retention widget
     * @param clazz the retention class that extends {@link net.dravevan.data.schema.AbstractRetention}
     */
    AbstractRetentionWidget(@NonNull Role role, @NonNull Class<T> clazz) {
        super(role);

        withMargin(false);

        this.clazz = clazz;
    }

    /**
     * Returns the supported retention policies for the given retention widget.
     *
     * @return array of {@link RetentionPolicy}
     */
    abstract RetentionPolicy[] getSupportedPolicies();

    /**
     * Sets the retention widget and syncs the existing retention object with the widget.
     *
     * @param retention the retention that extends {@link AbstractRetention}
     */
    public void setRetention(@NonNull T retention) {
        // store retention object from which the widget will be initialized
        this.originRetention = (T) retention.copy();

        // Read-only is cleared first and set again only at the end. Each load starts editable, and
        // only the READ_ONLY role ends locked.
        this.binder.setReadOnly(false);
        // A second copy goes into the binder, so user edits never touch originRetention and
        // Discard can reload from it.
        this.binder.setBean((T) originRetention.copy());

        // Origin and bean now match, so Save and Discard turn off here.
        stateProcessor.apply();

        // With one policy there is no policy box and nothing else calls handlePolicyChange, so
        // captions and the value are set here. Multi-policy widgets get this from the policy box
        // listener.
        if (getSupportedPolicies().length == 1) {
            handlePolicyChange(originRetention.getPolicy());
        }

        // only the read-only role makes the binder read only
        if (this.getRole() == Role.READ_ONLY) {
            this.binder.setReadOnly(true);
        }
    }

    @Override
    public void build() {
        // Clears components from an earlier build before adding new ones.
        removeAllComponents();

        // Both runOp consumer and save consumer must be given to the retention widget!
        validate();

        // Per the rules below, enabled only when retention is on, the form is valid, nothing is
        // unsaved and the role is not READ_ONLY. A run therefore always matches the loaded
        // settings.
        runOpNowButton = new MButton().withListener(
                (Button.ClickListener & Serializable) event -> runOpNowNotifier.buttonClicked());

        MButton saveButton = new MButton("Save");
        saveButton.setEnabled(false);
        // Passes the binder's working bean itself. originRetention is unchanged until the next
        // setRetention, so Save and Discard stay enabled until then.
        saveButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (binder.validate().isOk()) {
                T retention = binder.getBean();
                saveConsumer.accept(retention);
            }
        });

        MButton discardButton = new MButton("Discard");
        discardButton.setEnabled(false);
        // setRetention copies again, so the origin object never reaches the binder and discard can
        // be repeated.
        discardButton.withListener((Button.ClickListener & Serializable) event -> this.setRetention(originRetention));

        this.retentionValueField = new FIntegerField().withWidth(80, Sizeable.Unit.PIXELS);
        // An emptied field reports null. It is replaced by 0 so the bound value is always a
        // number.
        this.retentionValueField.addValueChangeListener(
                (HasValue.ValueChangeListener & Serializable) valueChangeEvent -> {
                    // In case the input becomes empty, set the value to 0
                    if (valueChangeEvent.getValue() == null) {
                        retentionValueField.setValue(0);
                    }
                });

        this.enableCheckBox =
                new MCheckBox();

        this.descriptionLayout = new MCssLayout();
        this.preInputDaysLabel = new MLabel();
        this.postInputDaysLabel = new MLabel();

        binder = new BeanValidationBinder<>(clazz);
        // Accepts 0 through 9999 inclusive, and 0 is what an emptied field becomes.
        binder.forField(this.retentionValueField)
                .withValidator(
                    (Validator) new IntegerRangeValidator("Please write value between 1 ~ 9 999", 0, 9999))
                .bind(
                        (ValueProvider & Serializable) bean -> ((AbstractRetention) bean).getRetentionValue(),
                        (Setter & Serializable) (bean, value) -> ((AbstractRetention) bean).setRetentionValue(
                                (int)value));
        binder.forField(this.enableCheckBox)
                .bind((ValueProvider & Serializable) bean -> ((AbstractRetention) bean).isEnabled(),
                        (Setter & Serializable) (bean, value) -> ((AbstractRetention) bean).setEnabled(
                                (boolean)value));

        // configure save button state behaviour
        stateProcessor.add(saveButton, new ComponentStateProcessor.ConditionExecutor(
                () -> this.isRetentionChanged()
                        && binder.validate().isOk()
                        && getRole() != Role.READ_ONLY, saveButton::setEnabled
        ));

        // configure discard button state behaviour
        stateProcessor.add(discardButton, new ComponentStateProcessor.ConditionExecutor(
                () -> this.isRetentionChanged() && getRole() != Role.READ_ONLY, discardButton::setEnabled
        ));

        // configure num field state behaviour
        stateProcessor.add(retentionValueField, new ComponentStateProcessor.ConditionExecutor(
                () -> binder.getBean().isEnabled(), retentionValueField::setEnabled
        ));

        // configure runOpNow button state behaviour
        stateProcessor.add(runOpNowButton, new ComponentStateProcessor.ConditionExecutor(
                () -> binder.getBean().isEnabled()
                        && binder.validate().isOk() && !this.isRetentionChanged() && getRole() != Role.READ_ONLY,
                runOpNowButton::setEnabled
        ));

        // Build layout

        this.withUndefinedWidth();
        this.add(enableCheckBox);

        // The policy box exists only for more than one policy. Otherwise getPolicyBoxCaption is
        // never called, so a single-policy subclass may return null there.
        if (getSupportedPolicies().length > 1) {
            List<RetentionPolicy> policyBoxItems = Arrays.asList(getSupportedPolicies());

            ComboBox<RetentionPolicy> policyBox = new FComboBox<>();
            policyBox.setWidth("350px");
            // No empty choice, so the selected policy passed to handlePolicyChange is never null.
            policyBox.setEmptySelectionAllowed(false);
            policyBox.setItems(policyBoxItems);
            policyBox.setItemCaptionGenerator(
                    (ItemCaptionGenerator & Serializable) policy -> getPolicyBoxCaption((RetentionPolicy) policy));
            // Selecting a policy rewrites captions and resets the value. For example, a retention
            // loaded as KEEP_LAST_ENTITIES with 5 shows that policy's default after switching to
            // DELETE_ENTITIES_OLDER_THAN_X_DAYS, and shows 5 again after switching back.
            policyBox.addValueChangeListener(
                    (HasValue.ValueChangeListener & Serializable) event -> this.handlePolicyChange(
                            (RetentionPolicy) event.getValue()));

            this.add(policyBox);

            binder.forField(policyBox)
                    .bind((ValueProvider & Serializable) bean -> ((AbstractRetention) bean).getPolicy(),
                            (Setter & Serializable) (bean, value) -> ((AbstractRetention) bean).setPolicy(
                                    (RetentionPolicy) value));

            // configure policy box behaviour
            stateProcessor.add(policyBox, new ComponentStateProcessor.ConditionExecutor(
                    () -> binder.getBean().isEnabled(), policyBox::setEnabled
            ));
        }

        // Registered after every field is bound, including the policy box, so any edit
        // re-evaluates all enable rules.
        binder.addValueChangeListener(
                (HasValue.ValueChangeListener & Serializable) event -> stateProcessor.apply());

        this.add(descriptionLayout);
        this.add(new MHorizontalLayout()
                .withSpacing(true)
                .add(preInputDaysLabel)
                .add(retentionValueField)
                .add(postInputDaysLabel));

        this.add(new MHorizontalLayout()
                .add(saveButton)
                .add(discardButton)
                .add(runOpNowButton));
    }

    /**
     * Compares the current widget state to the given stored objects.
     *
     * @return true if the given widget state has changed from their origin versions
     */
    private boolean isRetentionChanged() {
        // This is the binder's working copy, never originRetention itself.
        final T retentionCopy = binder.getBean();

        // Only the three bound properties count as changes. Policies are enum constants, so
        // identity comparison suffices.
        return this.originRetention.isEnabled() != retentionCopy.isEnabled()
                || this.originRetention.getPolicy() != retentionCopy.getPolicy()
                || this.originRetention.getRetentionValue() != retentionCopy.getRetentionValue();
    }

    /**
     * Makes modifications to the widget given a policy, specifically captions. Also updates the widget with values
     * stored in the originRetention object that can and should differ for each policy.
     *
     * @param policy the new {@link RetentionPolicy}
     */
    private void handlePolicyChange(RetentionPolicy policy) {
        this.runOpNowButton.setCaption(getRunOpNowButtonCaption(policy));
        this.enableCheckBox.setCaption(getCheckBoxCaption(policy));
        this.descriptionLayout.removeAllComponents();
        this.descriptionLayout.add(getDescriptionLayout(policy));
        this.preInputDaysLabel.setValue(getInputCaption(policy));
        // Returning to the loaded policy restores its saved value. Any other policy starts from
        // its own default instead of carrying the number across a different unit.
        this.retentionValueField.setValue(Objects.equals(originRetention.getPolicy(), policy) ?
                originRetention.getRetentionValue() : policy.getDefaultValue());
        this.postInputDaysLabel.setValue(getPostInputCaption(policy));
    }

    /**
     * Validates that the necessary save and runOpNow consumers have been set into the retention widget.
     */
    private void validate() {
        // The Save and run-now listeners call these without null checks, so they must be set
        // before build().
        if (Objects.isNull(saveConsumer) || Objects.isNull(runOpNowNotifier)) {
            throw new IllegalStateException(
                    "Both save and runOp consumers must be configured before invoking build method!");
        }
    }

    /**
     * Returns the caption for the runOpNow button. Caption changes based on the retention policy.
     *
     * @param policy the {@link RetentionPolicy}
     * @return the runOpNow caption
     */
    abstract String getRunOpNowButtonCaption(RetentionPolicy policy);

    /**
     * Returns the caption for the first label near the retentionValueField (eg. Delete backup(s) older than x days,
     * keep last x backups etc.) Caption changes based on the retention policy.
     *
     * @param policy the {@link RetentionPolicy}
     * @return the pre-retention value field label caption
     */
    abstract String getInputCaption(RetentionPolicy policy);

    /**
     * Returns the caption for the second label near the retentionValueField (eg. day(s), backup(s) etc.) Caption
     * changes based on the retention policy.
     *
     * @param policy policy the {@link RetentionPolicy}
     * @return the post-retention value field label caption
     */
    abstract String getPostInputCaption(RetentionPolicy policy);

    /**
     * Returns layout of captions that describe the retention functionality. Layout changes based on the retention
     * policy.
     * <p>
     * This method is meant to provide an easy way to format multiple lines of text.
     *
     * @param policy the {@link RetentionPolicy}
     * @return the descriptionField
     */
    abstract MCssLayout getDescriptionLayout(RetentionPolicy policy);

    /**
     * Returns the text that appears beside enableCheckBox. Caption changes based on the retention policy.
     *
     * @param policy the {@link RetentionPolicy}
     * @return the enable checkbox caption
     */
    abstract String getCheckBoxCaption(RetentionPolicy policy);

    /**
     * Returns the caption for the retention policy drop-down select item. Caption changes based on the retention
     * policy.
     *
     * @param policy the {@link RetentionPolicy}
     * @return the retention policy caption
     */
    abstract String getPolicyBoxCaption(RetentionPolicy policy);

    /**
     * Sets the consumer that will be responsible for saving the retention object. Only one consumer can be set at a
     * given time.
     *
     * @param saveConsumer The retention save consumer
     */
    public void setSaveConsumer(@NonNull final Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
    }

    /**
     * Sets the runOpNow notifier to which the retention widget will notify when the runOpNow button has been clicked.
     * Only one notifier can be set at a given time.
     *
     * @param runOpNowNotifier The run op now notifier
     */
    public void setRunOpNowNotifier(@NonNull final RunOpClickNotifier runOpNowNotifier) {
        this.runOpNowNotifier = runOpNowNotifier;
    }

    /**
     * Called only from the run-now button, which is enabled only when the loaded retention is on,
     * valid, unchanged and the role is not READ_ONLY.
     */
    public interface RunOpClickNotifier {

        /**
         * Notifies that runOpNow for the retention widget has been clicked.
         */
        void buttonClicked();

    }

}

/*
 * Edits a dynamic backup filter DTO in a Vaadin form with a name, a change condition, filter text
 * and an "apply to" choice. The chosen tags, device types or vendors live in a
 * ComboBoxWithContainerWidget rather than in the binder. setModel binds a copy of the DTO and, for
 * a saved filter, fills that widget from its tags or device types. getModel writes the widget's
 * selected strings back onto the bound bean, and a vendor choice is stored as the union of that
 * vendor's related device types. A condition change rebinds the text field with other validators,
 * and an "apply to" change reloads the widget's options.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueContext;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.Setter;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import net.dravevan._new.ui.BindingRemovalBinder;
import net.dravevan.unsorted.ConversionException;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.repository.tag.TagEntityDescriptor;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.converter.DeviceVendorConverter;
import net.dravevan.ui.validator.RegexSyntaxValidator;
import net.dravevan.ui.widget.HasModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Package-private; the edit window creates it and reads it back through setModel, getModel and
 * isValid.
 */
final class DynamicBackupFilterForm extends MVerticalLayout implements HasModel<DynamicBackupFilterDto> {

    private static final Logger log = LoggerFactory.getLogger(DynamicBackupFilterForm.class);

    private static final long serialVersionUID = -6402712221343324015L;

    /**
     * Holds the bean set by setModel, and getModel returns that same bean, so every field edit
     * lands on it.
     */
    private final BindingRemovalBinder<DynamicBackupFilterDto> binder = new BindingRemovalBinder<>(DynamicBackupFilterDto.class);

    private final DravevanUser dravevanUser;
    /**
     * Transient, so it is left out when the form is serialized; only prepareTagLayout uses it.
     */
    private final transient DravevanApi dravevanApi;

    /**
     * Always the live binding of the text area, because onConditionValueChanged unbinds it and
     * stores the replacement here.
     */
    private Binder.Binding<DynamicBackupFilterDto, String> textBinding;
    /**
     * Made in buildUI for the text area; it is used both in the REGEX binding and directly by the
     * binder-wide listener.
     */
    private RegexSyntaxValidator regexSyntaxValidator;


    /**
     * Hidden and disabled until an "apply to" type is chosen, when enableAppliedToLayoutComponents
     * turns it on.
     */
    private final MVerticalLayout appliedToLayout = new MVerticalLayout().withVisible(false).withMargin(false).withEnabled(false);
    private final ComboBoxWithContainerWidget comboBoxWithContainerWidget;

    DynamicBackupFilterForm(@NonNull final DravevanUser dravevanUser, @NonNull final DravevanApi dravevanApi) {
        this.dravevanUser = dravevanUser;
        this.dravevanApi = dravevanApi;
        // Must exist before buildUI runs, since buildAppliedToLayout adds it to the layout.
        comboBoxWithContainerWidget = new ComboBoxWithContainerWidget();

        withMargin(false);
        buildUI();
    }

    @Override
    public void setModel(@NonNull DynamicBackupFilterDto model) {
        // setBean pushes the bean's appliedTo into the box, which fires onApplyToValueChange and
        // clears the widget, so the widget is filled only after this call.
        binder.setBean(model.copy());
        binder.getBean().setTags(model.getTags());
        binder.getBean().setDeviceTypes(model.getDeviceTypes());

        // Only a saved filter (non-null id) gets its selection restored; a new filter starts with
        // an empty widget.
        if (Objects.nonNull(model.getId())) {
            populateAppliedToItemsContainer(model);
        }
    }

    @Override
    public DynamicBackupFilterDto getModel() {
        DynamicBackupFilterDto model = getBinder().getBean();

        // Only the collection for the chosen type is written. For VENDOR (the else branch) the
        // selected vendor strings become device types and tags are left as they are.
        if (Objects.nonNull(model.getAppliedTo())) {
            if (model.getAppliedTo().equals(BackupFilterAppliedType.TAG)) {
                model.setTags(getSelectedItemsFromComboBox());
            } else if (model.getAppliedTo().equals(BackupFilterAppliedType.DEVICE_TYPE)) {
                model.setDeviceTypes(convertToEnumValues(getSelectedItemsFromComboBox()));
            } else {
                model.setDeviceTypes(setDeviceTypesForVendor(getSelectedItemsFromComboBox()));
            }
        }

        return model;
    }

    @Override
    public boolean isValid() {
        // Both checks run before combining, so the widget and the binder both show their errors
        // even when one of them already failed.
        boolean isValidComboBoxContainer = comboBoxWithContainerWidget.isValid();
        boolean isValidForm = binder.validate().isOk();

        return isValidForm && isValidComboBoxContainer;
    }

    private void buildUI() {

        final MTextField nameField = new MTextField("Name").withFullWidth();
        // EAGER sends each keystroke to the server, so the binder validates while the user types.
        nameField.withValueChangeMode(ValueChangeMode.EAGER);

        final ComboBox<BackupFilterConditionType> conditionComboBox = new FComboBox<>("Change condition");
        conditionComboBox.setWidth("100%");
        // The user can only pick a listed condition, and since empty selection is off the box
        // cannot be cleared back to no value.
        conditionComboBox.setTextInputAllowed(false);
        conditionComboBox.setEmptySelectionAllowed(false);
        conditionComboBox.setItems(BackupFilterConditionType.values());
        // The intersection cast makes the method reference serializable along with the component;
        // the other lambdas in this class use the same cast.
        conditionComboBox.setItemCaptionGenerator((ItemCaptionGenerator<BackupFilterConditionType> & Serializable) BackupFilterConditionType::getPrettyValue);

        final TextArea text = new TextArea("Filter text");
        text.setWidthFull();
        text.setValueChangeMode(ValueChangeMode.EAGER);

        regexSyntaxValidator = new RegexSyntaxValidator(text);

        final ComboBox<BackupFilterAppliedType> applyToComboBox = new FComboBox<>("Apply to");
        applyToComboBox.setWidth("100%");
        applyToComboBox.setTextInputAllowed(false);
        applyToComboBox.setEmptySelectionAllowed(false);
        applyToComboBox.setItems(BackupFilterAppliedType.values());
        // Every change, including the one setBean makes, clears and reloads the widget for the new
        // type.
        applyToComboBox.addValueChangeListener((HasValue.ValueChangeListener<BackupFilterAppliedType> & Serializable) event -> onApplyToValueChange(event.getValue()));
        applyToComboBox.setItemCaptionGenerator((ItemCaptionGenerator<BackupFilterAppliedType> & Serializable) BackupFilterAppliedType::getPrettyValue);

        // The name is required and must be 1 to 128 characters long; a null name is shown as an
        // empty field.
        binder.forField(nameField)
                .asRequired("Name is required")
                .withNullRepresentation("")
                .withValidator(new StringLengthValidator("Filter name has to be 1~128 long.", 1, 128))
                .bind((ValueProvider<DynamicBackupFilterDto, String> & Serializable) DynamicBackupFilterDto::getName,
                        (Setter<DynamicBackupFilterDto, String> & Serializable) (backupFilter, value) -> backupFilter.setName(value));

        // This first text binding has the same validators as the non-REGEX branch of
        // onConditionValueChanged, so the two must be kept alike.
        textBinding = binder.forField(text)
                .asRequired("Filter text is required")
                .withNullRepresentation("")
                .withValidator(new OrValidator(new NotBlankStringValidator("Filter text is required"), new StringLengthValidator("Filter text has to be 1~1024 long.", 1, 1024)))
                .bind((ValueProvider<DynamicBackupFilterDto, String> & Serializable) DynamicBackupFilterDto::getText,
                        (Setter<DynamicBackupFilterDto, String> & Serializable) (backupFilter, value) -> backupFilter.setText(value));

        // Added after textBinding is assigned, because the handler unbinds that binding.
        conditionComboBox.addValueChangeListener((HasValue.ValueChangeListener<BackupFilterConditionType> & Serializable) event -> onConditionValueChanged(event, text));

        binder.forField(applyToComboBox).asRequired("Apply to is required")
                .bind((ValueProvider<DynamicBackupFilterDto, BackupFilterAppliedType> & Serializable) DynamicBackupFilterDto::getAppliedTo,
                        (Setter<DynamicBackupFilterDto, BackupFilterAppliedType> & Serializable) (backupFilter, value) -> backupFilter.setAppliedTo(value));


        binder.forField(conditionComboBox).asRequired("Change condition is required")
                .bind((ValueProvider<DynamicBackupFilterDto, BackupFilterConditionType> & Serializable) DynamicBackupFilterDto::getCondition,
                        (Setter<DynamicBackupFilterDto, BackupFilterConditionType> & Serializable) (backupFilter, value) -> backupFilter.setCondition(value));

        // Runs on a change to any bound field; the regex validator is applied to the current text
        // only while REGEX is the selected condition.
        binder.addValueChangeListener((HasValue.ValueChangeListener<DynamicBackupFilterDto> & Serializable) event -> {
            if (Objects.nonNull(conditionComboBox.getValue()) && conditionComboBox.getValue().equals(BackupFilterConditionType.REGEX)) {
                regexSyntaxValidator.apply(text.getValue(), new ValueContext());
            }
        });

        buildAppliedToLayout();

        add(
                new MFormLayout().withMargin(false)
                        .with(nameField)
                        .with(conditionComboBox)
                        .with(text)
                        .with(applyToComboBox)
                        .with(appliedToLayout)
        );
    }

    // Rebinds the filter text: regex conditions check the regex syntax, others check the text length
    private void onConditionValueChanged(HasValue.ValueChangeEvent<BackupFilterConditionType> event, TextArea text) {
        // Binding again with a bean set reloads the field from the bean, which would drop typed
        // text that never passed validation; the value saved here is put back at the end.
        String currentTextValue = text.getValue();
        if (event.getValue().equals(BackupFilterConditionType.REGEX)) {
            // The old binding is removed before the new one is made, so only one set of validators
            // applies to the text area.
            textBinding.unbind();
            textBinding = binder.forField(text)
                    .withValidator(new OrValidator(new NotBlankStringValidator("Filter text is required"), regexSyntaxValidator))
                    .bind((ValueProvider<DynamicBackupFilterDto, String> & Serializable) DynamicBackupFilterDto::getText,
                            (Setter<DynamicBackupFilterDto, String> & Serializable) (backupFilter, value) -> backupFilter.setText(value));

        } else {
            textBinding.unbind();
            textBinding = binder.forField(text)
                    .asRequired("Filter text is required")
                    .withNullRepresentation("")
                    .withValidator(new OrValidator(new NotBlankStringValidator("Filter text is required"), new StringLengthValidator("Filter text has to be 1~1024 long.", 1, 1024)))
                    .bind((ValueProvider<DynamicBackupFilterDto, String> & Serializable) DynamicBackupFilterDto::getText,
                            (Setter<DynamicBackupFilterDto, String> & Serializable) (backupFilter, value) -> backupFilter.setText(value));
        }

        // Restoring the text also runs the newly bound validators against it.
        text.setValue(currentTextValue);
    }

    private void buildAppliedToLayout() {
        // Clearing first keeps the widget from being added twice if this is called again.
        appliedToLayout.removeAllComponents();
        appliedToLayout.add(comboBoxWithContainerWidget);
    }

    /**
     * The selection and the shown items are dropped first, so switching type never keeps choices
     * from the previous type.
     */
    private void onApplyToValueChange(Object appliedTo) {
        comboBoxWithContainerWidget.getSelectedItems().clear();
        comboBoxWithContainerWidget.getContainer().removeAllComponents();

        switch ((BackupFilterAppliedType) appliedTo) {
            case TAG:
                prepareTagLayout();
                break;
            case DEVICE_TYPE:
                prepareDeviceLayout();
                break;
            case VENDOR:
                prepareVendorLayout();
                break;
            default:
                // Any constant other than these three fails here.
                throw new UnsupportedOperationException("Unsupported operation for value: " + appliedTo);
        }
    }

    private void prepareVendorLayout() {
        comboBoxWithContainerWidget.getSelectedItems().clear();

        // getModel first writes the just-cleared selection into the bean, then both collections
        // are set to null.
        getModel().setDeviceTypes(null);
        getModel().setTags(null);

        // Keys are the enum constant names and captions are plain toString values with no suffix.
        comboBoxWithContainerWidget.configureComboBox(
                getMapFromEnum(DeviceVendor.class, false),
                "Select vendor ...",
                "One vendor has to be selected");
        enableAppliedToLayoutComponents();
    }

    private void prepareDeviceLayout() {
        comboBoxWithContainerWidget.getSelectedItems().clear();

        getModel().setDeviceTypes(null);
        getModel().setTags(null);

        comboBoxWithContainerWidget.configureComboBox(
                getMapFromEnum(DeviceType.class, true),
                "Select device type ...",
                "At least one device is required");

        enableAppliedToLayoutComponents();
    }

    private void prepareTagLayout() {
        TagFilter filter = TagFilter.builder()
                .entityDescriptor(TagEntityDescriptor.builder()
                        .id(FieldDescriptor.fetch())
                        .name(FieldDescriptor.fetchAndSearch())
                        .build())
                .build();

        List<TagEntity> tags = dravevanApi.getTagService().getTags(filter, dravevanUser, true);
        // The set removes duplicate tag names, which keeps Collectors.toMap below from throwing on
        // a duplicate key.
        Set<String> tagNames = new LinkedHashSet<>();

        for (TagEntity tag : tags) {
            tagNames.add(tag.getName());
        }

        comboBoxWithContainerWidget.getSelectedItems().clear();
        getModel().setDeviceTypes(null);
        getModel().setTags(null);

        // Each tag name is both the key and the caption.
        comboBoxWithContainerWidget.configureComboBox(
                tagNames.stream().collect(Collectors.toMap(k -> k, v -> v)),
                "Select tag ...",
                "At least one tag is required"
        );
        enableAppliedToLayoutComponents();
    }

    private void enableAppliedToLayoutComponents() {
        appliedToLayout.setEnabled(true);
        appliedToLayout.setVisible(true);
    }

    private Map<String, String> getMapFromEnum(Class<? extends Enum<?>> enumClass, boolean shouldAddEnumLiteral) {
        // Any constant named "unknown", in any letter case, is left out. Keys come from name() and
        // are therefore unique, as toMap requires.
        return Stream.of(enumClass.getEnumConstants())
                .filter(x -> !x.name().equalsIgnoreCase("unknown"))
                .collect(Collectors.toMap(Enum::name, v -> v.toString() + getEnumLiteral(v.name(), shouldAddEnumLiteral)));
    }

    private String getEnumLiteral(String name, boolean shouldAddEnumLiteral) {
        return shouldAddEnumLiteral ? " (" + name + ")" : "";
    }

    private Set<String> getSelectedItemsFromComboBox() {
        return comboBoxWithContainerWidget.getSelectedItems();
    }

    private void populateAppliedToItemsContainer(DynamicBackupFilterDto model) {
        if (model.getAppliedTo().equals(BackupFilterAppliedType.TAG)) {
            // The widget gets its own HashSet holding the saved tags.
            comboBoxWithContainerWidget.setSelectedItems(new HashSet<>(model.getTags()));
            comboBoxWithContainerWidget.populateAppliedToItemsContainer();
        } else if (model.getAppliedTo().equals(BackupFilterAppliedType.DEVICE_TYPE)) {
            // Device types are stored as constant names, which match the keys getMapFromEnum gives
            // the widget.
            comboBoxWithContainerWidget.setSelectedItems(convertEnumToStringValues(model.getDeviceTypes()));
            comboBoxWithContainerWidget.populateAppliedToDeviceTypeItemsContainer(model.getDeviceTypes());
        } else {
            // No vendor is stored on the DTO, so the selected vendors are worked out from the
            // saved device types.
            comboBoxWithContainerWidget.setSelectedItems(convertToComboboxValuesForVendor(model.getDeviceTypes()));
            comboBoxWithContainerWidget.populateAppliedToItemsContainer();
        }
    }

    /**
     * A vendor key is selected when any of its related device types is in the saved set. For
     * example, a vendor related to {T1, T2} is selected for saved types {T2}, and one related only
     * to {T3} is not.
     */
    private Set<String> convertToComboboxValuesForVendor(Set<DeviceType> deviceTypes) {
        Map<String, String> vendors = getMapFromEnum(DeviceVendor.class, false);
        DeviceVendorConverter deviceVendorConverter = new DeviceVendorConverter();
        DeviceVendor deviceVendor;
        Set<String> selectedVendors = new HashSet<>();
        for (String vendor : vendors.keySet()) {
            // Reset on each pass so that a failed conversion is not tested with the previous
            // vendor.
            deviceVendor = null;
            try {
                deviceVendor = deviceVendorConverter.convertToModel(vendor, new ValueContext())
                        .getOrThrow(ConversionException::new);
            } catch (ConversionException e) {
                log.warn("Failed to convert '{}' to model", vendor);
            }
            if (Objects.nonNull(deviceVendor)) {
                boolean vendorContainsTypes = deviceVendor.getRelatedDeviceTypes().stream().anyMatch(deviceTypes::contains);
                if (vendorContainsTypes) {
                    selectedVendors.add(vendor);
                }
            }
        }

        return selectedVendors;
    }

    private Set<String> convertEnumToStringValues(Set<DeviceType> deviceTypes) {
        return deviceTypes.stream()
                .map(Enum::name)
                .collect(Collectors.toSet());
    }

    private Set<DeviceType> convertToEnumValues(Set<String> selectedItemsFromComboBox) {
        // valueOf throws IllegalArgumentException for a string that is not a DeviceType constant
        // name.
        return selectedItemsFromComboBox.stream()
                .map(DeviceType::valueOf)
                .collect(Collectors.toSet());
    }

    /**
     * Collects the union of related device types over all selected vendors; types that vendors
     * share appear once, and vendors that fail to convert add nothing.
     */
    private Set<DeviceType> setDeviceTypesForVendor(Set<String> vendors) {
        Set<DeviceType> deviceTypes = new HashSet<>();
        vendors.forEach(vendor -> {
            DeviceVendor deviceVendor = deviceVendorConverter(vendor);
            if (Objects.nonNull(deviceVendor)) {
                deviceTypes.addAll(deviceVendor.getRelatedDeviceTypes());
            }
        });
        return deviceTypes;
    }

    /**
     * Returns null after logging a warning when the conversion fails; the caller skips null
     * results.
     */
    private DeviceVendor deviceVendorConverter(String vendor) {
        DeviceVendorConverter deviceVendorConverter = new DeviceVendorConverter();

        DeviceVendor deviceVendor = null;
        try {
            deviceVendor = deviceVendorConverter.convertToModel(vendor, new ValueContext())
                    .getOrThrow(ConversionException::new);
        } catch (ConversionException e) {
            log.warn("Failed to convert '{}' to model", vendor);
        }

        return deviceVendor;
    }

    /**
     * getModel reads the bound bean through this accessor.
     */
    public BindingRemovalBinder<DynamicBackupFilterDto> getBinder() {
        return binder;
    }
}

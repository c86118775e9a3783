/*
 * Builds a Vaadin form for editing a zone and, in a nested section, its NetXMS proxy settings.
 * Each part has its own BeanValidationBinder. setModel keeps the given entity as the baseline and
 * binds the results of copy() for the zone and its proxy data; getModel returns a trimmed copy of
 * the bound values, and discard rebinds copies of the baseline. Value changes in either binder run
 * onConfigurationChange, which notifies the two optional listeners. isValid and isModified combine
 * the outer checks with the nested form's; its isInitialState flag suppresses those checks until a
 * proxy field value changes.
 */
package net.dravevan.ui.widget.zone;

import com.google.common.collect.Lists;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.PasswordField;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.ui.validator.EmptyOrNotBlankStringValidator;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.ui.validator.AddressValidator;
import net.dravevan.ui.validator.EncryptedPasswordValidator;
import net.dravevan.ui.widget.HasModel;
import net.dravevan.ui.widget.Separator;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class ZoneForm extends MVerticalLayout implements HasModel<ZoneEntity> {

    private static final long serialVersionUID = -6902813971568394094L;

    /**
     * Binds the zone fields; its bean is the working copy that getModel, isValid, isModified and
     * onConfigurationChange read.
     */
    private final BeanValidationBinder<ZoneEntity> binder = new BeanValidationBinder<>(ZoneEntity.class);

    private final Environment environment;
    /**
     * Baseline from setModel, null before that; discard, isModified and onConfigurationChange
     * dereference it, so setModel must be called first.
     */
    private ZoneEntity zone;
    /**
     * Created in build whatever the active profile, so its binder exists even when the section is
     * not added to the layout.
     */
    private NetxmsForm netxmsForm;
    private ConfigurationChangeListener configurationChangeListener;
    private FormChangeListener formChangeListener;

    public ZoneForm(Environment environment) {
        this.environment = environment;
        build();
    }

    @Override
    public void setModel(@NonNull ZoneEntity zone) {
        this.zone = zone;
        // Marks the nested form untouched, so its isValid skips full validation and its isModified
        // reports false until a proxy field changes.
        this.netxmsForm.isInitialState = true;
        binder.setBean(zone.copy());
        // Without stored proxy data the nested binder gets a new empty entity, so it always has a
        // bean after setModel.
        if (zone.getNetxmsProxyData() != null) {
            this.netxmsForm.binder.setBean(zone.getNetxmsProxyData().copy());
        } else {
            this.netxmsForm.binder.setBean(new NetxmsProxyDataEntity());
        }

        // Tells the listeners once about the newly loaded model.
        onConfigurationChange();
    }

    @Override
    public ZoneEntity getModel() {
        // Trims a copy, not the bound bean, so the fields keep showing what was typed; name and
        // number are trimmed without a null check, so both must be non-null here, unlike
        // description.
        ZoneEntity zone = binder.getBean().copy();
        zone.setName(zone.getName().trim());
        if (Objects.nonNull(zone.getDescription())) {
            zone.setDescription(zone.getDescription().trim());
        }
        zone.setNumber(zone.getNumber().trim());

        // Proxy data is attached for every proxy type, not only NETXMS_AGENT.
        NetxmsProxyDataEntity proxyData = netxmsForm.binder.getBean().copy();
        zone.setNetxmsProxyData(proxyData);
        return zone;
    }

    @Override
    public void discard() {
        this.binder.setBean(this.zone.copy());
        // Without stored proxy data, the nested binder gets an empty bean, as in setModel.
        if (Objects.nonNull(this.zone.getNetxmsProxyData())) {
            this.netxmsForm.binder.setBean(this.zone.getNetxmsProxyData().copy());
        } else {
            this.netxmsForm.binder.setBean(new NetxmsProxyDataEntity());
        }
        this.netxmsForm.isInitialState = true;
        onConfigurationChange();
    }

    @Override
    public boolean isValid() {
        // Proxy fields count only for NETXMS_AGENT; for other types an incomplete NetXMS section
        // does not block saving.
        if (binder.getBean().getProxyType() == ProxyType.NETXMS_AGENT) {
            boolean formValid = this.binder.validate().isOk();
            return netxmsForm.isValid() & formValid;
        }

        return this.binder.validate().isOk();
    }

    @Override
    public boolean isModified() {
        ZoneEntity bindModel = this.binder.getBean();
        // The bound name is trimmed and compared with the stored name as it is: stored "Lab",
        // bound "Lab  " gives no change; empty on both sides is never a change.
        boolean nameChanged = (StringUtils.isNotEmpty(bindModel.getName().trim()) || StringUtils.isNotEmpty(this.zone.getName()))
                &&
                !Objects.equals(bindModel.getName().trim(), this.zone.getName());
        // Either description may be null; null and "" count as both empty, so no change, and a
        // non-null bound description is trimmed before comparing.
        boolean descriptionChanged = (StringUtils.isNotEmpty(bindModel.getDescription()) || StringUtils.isNotEmpty(this.zone.getDescription()))
                &&
                !Objects.equals(bindModel.getDescription() == null ? null : bindModel.getDescription().trim(), this.zone.getDescription());
        // Same rule as the name, except that the stored number is also trimmed for the emptiness
        // test.
        boolean numberChanged = (StringUtils.isNotEmpty(bindModel.getNumber().trim()) || StringUtils.isNotEmpty(this.zone.getNumber().trim()))
                &&
                !Objects.equals(bindModel.getNumber().trim(), this.zone.getNumber());
        boolean proxyTypeChanged = !Objects.equals(bindModel.getProxyType(), this.zone.getProxyType());

        // The nested check runs whatever the proxy type, so proxy edits count as changes even if
        // NETXMS_AGENT is not selected.
        return nameChanged || descriptionChanged || numberChanged || proxyTypeChanged || this.netxmsForm.isModified();
    }

    private void build() {
        withMargin(false);

        this.netxmsForm = new NetxmsForm();

        MTextField nameField = new MTextField("Zone name").withFullWidth();
        nameField.setMaxLength(32);
        // EAGER pushes each keystroke to the binder, so onConfigurationChange runs while the user
        // types rather than on blur.
        nameField.setValueChangeMode(ValueChangeMode.EAGER);

        MTextField descriptionField = new MTextField("Description").withFullWidth();
        descriptionField.setValueChangeMode(ValueChangeMode.EAGER);
        descriptionField.setMaxLength(128);

        MTextField numberField = new MTextField("Zone ID").withFullWidth();
        numberField.setMaxLength(16);
        numberField.setValueChangeMode(ValueChangeMode.EAGER);

        List<ProxyType> proxyTypeItems = Lists.newArrayList();

        ComboBox<ProxyType> proxyTypeComboBox = new FComboBox<>("Connection method");
        proxyTypeComboBox.setWidth("100%");
        // With no empty item the user cannot clear the proxy type.
        proxyTypeComboBox.setEmptySelectionAllowed(false);

        proxyTypeItems.add(ProxyType.EMBEDDED);
        proxyTypeItems.add(ProxyType.REMOTE_CORE);

        // NETXMS_AGENT and the visibility toggle exist only outside the "panopta" profile; with
        // that profile active the NetXMS section is never shown.
        if (this.isPanoptaProfileNotActive()) {
            proxyTypeItems.add(ProxyType.NETXMS_AGENT);
            // Shows the NetXMS section only while NETXMS_AGENT is selected.
            proxyTypeComboBox.addValueChangeListener((HasValue.ValueChangeListener<ProxyType>) event ->
                    netxmsForm.setVisible(Objects.equals(event.getValue(), ProxyType.NETXMS_AGENT)));
        }

        proxyTypeComboBox.setItems(proxyTypeItems);
        proxyTypeComboBox.setItemCaptionGenerator((ItemCaptionGenerator<ProxyType>) ProxyType::getCaption);

        // asRequired rejects an empty string; the not-blank validator also rejects whitespace such
        // as "   ". A null name shows as "".
        binder.forField(nameField)
                .asRequired("Name is required")
                .withNullRepresentation("")
                .withValidator(new NotBlankStringValidator("Name is required"))
                .bind(ZoneEntity::getName, ZoneEntity::setName);

        // Description is optional: it has no asRequired, and its validator only checks text that
        // was entered.
        binder.forField(descriptionField)
                .withNullRepresentation("")
                .withValidator(new EmptyOrNotBlankStringValidator("empty or blank"))
                .bind(ZoneEntity::getDescription, ZoneEntity::setDescription);

        binder.forField(numberField)
                .asRequired("ID is required")
                .withNullRepresentation("")
                .withValidator(new NotBlankStringValidator("ID is required"))
                .bind(ZoneEntity::getNumber, ZoneEntity::setNumber);

        // No validator is needed because the combo box allows no empty selection.
        binder.forField(proxyTypeComboBox).bind(ZoneEntity::getProxyType, ZoneEntity::setProxyType);

        // Any accepted zone field change notifies the listeners.
        binder.addValueChangeListener(valueChangeEvent -> onConfigurationChange());

        add(
                new MFormLayout()
                        .withMargin(false)
                        .with(nameField)
                        .with(descriptionField)
                        .with(numberField)
                        .with(proxyTypeComboBox));

        if (this.isPanoptaProfileNotActive()) {
            add(netxmsForm);
        }
    }

    private boolean isPanoptaProfileNotActive() {
        // Profiles.of("!panopta") matches when the "panopta" profile is not active.
        return this.environment.acceptsProfiles(Profiles.of("!panopta"));
    }

    /**
     * The configuration listener hears every change. The form listener hears only a switch to
     * NETXMS_AGENT from a different stored type: stored EMBEDDED with NETXMS_AGENT chosen fires
     * it, stored NETXMS_AGENT never does.
     */
    private void onConfigurationChange() {
        if (Objects.nonNull(this.configurationChangeListener)) {
            this.configurationChangeListener.onChange();
        }
        if (Objects.nonNull(this.formChangeListener)) {
            if (this.zone.getProxyType() != this.binder.getBean().getProxyType()
                    && this.binder.getBean().getProxyType() == ProxyType.NETXMS_AGENT) {
                this.formChangeListener.onFormChange();
            }
        }
    }

    public void setConfigurationChangeListener(final ConfigurationChangeListener configurationChangeListener) {
        this.configurationChangeListener = configurationChangeListener;
    }

    public void setFormChangeListener(final FormChangeListener formChangeListener) {
        this.formChangeListener = formChangeListener;
    }

    @FunctionalInterface
    interface ConfigurationChangeListener {
        void onChange();
    }

    @FunctionalInterface
    interface FormChangeListener {
        void onFormChange();
    }

    /**
     * Inner class: it calls the outer onConfigurationChange and reads ZoneForm.this.zone, and the
     * outer class reaches its private binder and flag directly.
     */
    private class NetxmsForm extends MVerticalLayout {

        private static final long serialVersionUID = -3788028443130455996L;

        private final BeanValidationBinder<NetxmsProxyDataEntity> binder = new BeanValidationBinder<>(NetxmsProxyDataEntity.class);

        /**
         * True after construction, setModel and discard; the first proxy field value change clears
         * it.
         */
        private boolean isInitialState;

        NetxmsForm() {
            this.isInitialState = true;
            setMargin(false);
            build();
        }

        void build() {
            MTextField netxmsAddressField = new MTextField("NetXMS address").withFullWidth();
            IntegerField netxmsPortField = new FIntegerField("NetXMS port").withFullWidth();
            MTextField netxmsUsernameField = new MTextField("NetXMS username").withFullWidth();
            PasswordField netxmsPasswordField = new PasswordField("NetXMS password");
            netxmsPasswordField.setWidthFull();
            IntegerField tcpProxyNodeIdField = new FIntegerField("Tcp proxy node id").withFullWidth();

            binder.forField(netxmsAddressField)
                    .asRequired("Address is required")
                    .withValidator(new AddressValidator("Address must be a valid hostname, IPv4 or IPv6 address"))
                    .bind(NetxmsProxyDataEntity::getAddress, (netxmsProxyDataEntity, s) -> netxmsProxyDataEntity.setAddress(s));

            binder.forField(netxmsPortField)
                    .asRequired("Port is required")
                    .withValidator(new IntegerRangeValidator("NetXMS port is invalid", 1, 65535))
                    .bind(NetxmsProxyDataEntity::getPort, (netxmsProxyDataEntity, s) -> netxmsProxyDataEntity.setPort(s));

            binder.forField(netxmsUsernameField)
                    .asRequired("Username is required")
                    .bind(NetxmsProxyDataEntity::getUsername, (netxmsProxyDataEntity, s) -> netxmsProxyDataEntity.setUsername(s));

            // Password is required, and its two validators are combined by OrValidator; the setter
            // trims the value before storing it.
            binder.forField(netxmsPasswordField)
                    .asRequired("Password is required")
                    .withValidator(new OrValidator<>(
                            new NotBlankStringValidator("Password cannot be blank"),
                            new EncryptedPasswordValidator("Password", 1, 256)
                    ))
                    .bind(NetxmsProxyDataEntity::getPassword, (netxmsProxyDataEntity, s) -> netxmsProxyDataEntity.setPassword(s.trim()));

            // The entity keeps the node id as a Long while the field works with Integer, so both
            // directions convert; the range check allows 1 to Integer.MAX_VALUE.
            binder.forField(tcpProxyNodeIdField)
                    .asRequired("Proxy node is required")
                    .withValidator(new IntegerRangeValidator("Proxy node is invalid", 1, Integer.MAX_VALUE))
                    .bind(entity -> {
                        Long tcpProxyNodeId = entity.getTcpProxyNodeId();
                        // Math.toIntExact throws ArithmeticException for a stored id outside the
                        // int range; 42L is shown as 42.
                        return tcpProxyNodeId == null ? null : Math.toIntExact(tcpProxyNodeId);
                    }, (proxyData, tcpProxyNodeId) -> {
                        // Widening back is lossless: 7 becomes 7L.
                        proxyData.setTcpProxyNodeId(tcpProxyNodeId == null ? null : Long.valueOf(tcpProxyNodeId.longValue()));
                    });

            // Any proxy field change ends the initial state, so later isValid calls run full
            // validation and isModified compares the data.
            binder.addValueChangeListener(event -> {
                this.isInitialState = false;
                onConfigurationChange();
            });

            add(new Separator("NetXMS settings"));
            add(
                    new MFormLayout()
                            .withFullWidth()
                            .withMargin(false)
                            .with(netxmsAddressField)
                            .with(netxmsPortField)
                            .with(netxmsUsernameField)
                            .with(netxmsPasswordField)
                            .with(tcpProxyNodeIdField));
        }

        boolean isValid() {
            // The null-value check runs before the initial-state check, so a bean with null values
            // is invalid even when untouched.
            if (binder.getBean() != null
                    && binder.getBean().hasNullValues()) {
                return false;
            }

            // Returns without calling validate(), so no field errors are triggered for a freshly
            // loaded bean.
            if (this.isInitialState) {
                return true;
            }

            return this.binder.validate().isOk();
        }

        boolean isModified() {
            // Untouched means unchanged, whatever the bean holds.
            if (this.isInitialState) {
                return false;
            }
            NetxmsProxyDataEntity boundData = this.binder.getBean();
            // Without stored proxy data, an empty entity is the baseline, as in setModel.
            NetxmsProxyDataEntity storedData = ZoneForm.this.zone.getNetxmsProxyData();
            if (storedData == null) {
                storedData = new NetxmsProxyDataEntity();
            }
            return storedData.isNetxmsDataChanged(boundData);
        }
    }
}

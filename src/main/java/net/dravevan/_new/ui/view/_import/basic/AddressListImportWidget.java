/*
 * Builds a form where a user pastes device addresses and picks a target zone, then submits both as
 * an address-list import request. A bean validation binder ties the text area and the zone combo
 * box to an AddressListBean. The import button handler validates that bean and then reads from it.
 * When the request succeeds, the widget calls the inherited access-resolution step and resets the
 * form with a fresh bean; when a sync operation fails, it shows a warning and leaves the input in
 * place. build must run before any other method here, because it creates every field and the
 * binder that the others use.
 */
package net.dravevan._new.ui.view._import.basic;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextArea;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view._import.SyncStatusLayout;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.zone.ZoneComboBox;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;
import software.pritanor.dravevan.nms.spi.use_case.sync.AddressListImportCommand;

/**
 * Import widget for ImporterType.ADDRESS_LIST; all component and binder fields stay null until
 * build runs.
 */
final class AddressListImportWidget extends AbstractImportWidget {

    private static final long serialVersionUID = -5560856330793126014L;

    private TextArea deviceInputArea;
    private MButton importBtn;
    private ZoneComboBox toZoneComboBox;
    private SyncStatusLayout syncStatusLayout;

    /**
     * The bean is attached with setBean, so field edits are written straight into it, and validate
     * checks the bean class's validation annotations as well as the field validators.
     */
    private BeanValidationBinder<AddressListBean> binder;
    /**
     * Returned by getZoneBinding; it is the only handle kept on the zone field's binding after
     * build.
     */
    private Binder.Binding<AddressListBean, ZoneEntity> zoneBinding;

    AddressListImportWidget(@NonNull Role role, @NonNull DravevanApi dravevanApi) {
        super(role, dravevanApi);
    }

    @Override
    public void build() {
        // Removing existing components first lets build run again without stacking a second copy
        // of the form.
        removeAllComponents();

        //Instructions
        MCssLayout listAddressInfoLayout = new MCssLayout()
                .add(new Span("Paste a list of device addresses separated with a comma, semicolon or new line. Any spaces will automatically be ignored."))
                .add(new Br())
                .add(new Span("Example: \"10.0.0.1"))
                .add(new Bold(",").withStyleName("padding-right"))
                .add(new Span("10.0.0.2"))
                .add(new Bold(";").withStyleName("padding-right"))
                .add(new Span("10.0.0.1"))
                .add(new Bold(";").withStyleName("padding-right"))
                .add(new Span("host.domain.tld\""))
                .withStyleName("white-space-break")
                .withFullWidth();

        deviceInputArea = new TextArea();
        deviceInputArea.setCaption("Addresses");
        deviceInputArea.setHeight("250px");
        deviceInputArea.setWidth("360px");

        // The combo box takes the user from DravevanUI.getCurrent, so build needs a current UI on
        // the calling thread.
        toZoneComboBox = new ZoneComboBox(getDravevanApi(), DravevanUI.getCurrent().getDravevanUser());
        toZoneComboBox.setCaption("Select Zone to add devices to");
        toZoneComboBox.setWidth("360px");

        // asRequired makes both bindings reject an empty text area and an unselected zone before
        // any extra validator runs; the clear call at the end of this block then installs an empty
        // bean so the fields start blank and validation has a live bean to work on.
        binder = new BeanValidationBinder<>(AddressListBean.class);
        //init input area binding
        binder.forField(deviceInputArea)
                .asRequired("List of device addresses is required")
                .withValidator(new NotBlankStringValidator("Address list cannot be blank"))
                .bind(AddressListBean::getDevicesInput, AddressListBean::setDevicesInput);
        //init to zone selection binding
        zoneBinding = binder.forField(toZoneComboBox)
                .asRequired("Zone is required")
                .bind(AddressListBean::getZone, AddressListBean::setZone);
        //clear the binding
        clear();

        importBtn = new MButton("Import devices")
                .withListener(this::onAddressListImportDevices);
        MVerticalLayout confirmLayout = new MVerticalLayout()
                .withMargin(false);

        // The status layout is attached to confirmLayout, the column that holds the zone box and
        // the import button; the %s in the template takes the status text.
        syncStatusLayout = new SyncStatusLayout(confirmLayout, SyncStatusLayout.Configuration.builder()
                .statusTextTemplate("Import is currently %s")
                .alignmentInParent(Alignment.MIDDLE_LEFT)
                .build());
        syncStatusLayout.withStyleName("margin-top");

        add(new MCssLayout()
                .withFullWidth()
                .add(listAddressInfoLayout)
                .add(new MCssLayout()
                        .withStyleName("tile", "left")
                        .add(new MVerticalLayout()
                                .withMargin(false)
                                .add(deviceInputArea)))
                .add(new MCssLayout()
                        .withStyleName("tile", "right")
                        .add(confirmLayout
                                .add(toZoneComboBox)
                                .add(importBtn))));

        this.withStyleName("address-list-import-widget")
                .withMargin(false)
                .withFullWidth();
    }

    @Override
    protected void enableWidget(boolean enable) {
        // Toggles every input of the form together, including the import button.
        deviceInputArea.setEnabled(enable);
        toZoneComboBox.setEnabled(enable);
        importBtn.setEnabled(enable);
    }

    @Override
    protected void clear() {
        // Replacing the whole bean discards the previous input, and the bound fields are refreshed
        // from the new bean.
        binder.setBean(new AddressListBean());
    }

    @Override
    protected ImporterType getImporterType() {
        return ImporterType.ADDRESS_LIST;
    }

    @Override
    protected SyncStatusLayout getSyncStatusLayout() {
        return this.syncStatusLayout;
    }

    @Override
    protected ZoneComboBox getToZoneComboBox() {
        return this.toZoneComboBox;
    }

    @Override
    public Binder.Binding<AddressListBean, ZoneEntity> getZoneBinding() {
        return this.zoneBinding;
    }

    private void onAddressListImportDevices(Button.ClickEvent e) {
        // validate runs every binding's validators and marks invalid fields; nothing is sent
        // unless all of them pass.
        if (binder.validate().isOk()) {
            try {
                // Because the bean was bound with setBean, getBean already holds the user's edits
                // and needs no separate write step.
                AddressListBean readBean = binder.getBean();
                // The addresses are sent as one trimmed string and are not split here; the zone id
                // and the account identity come from the validated zone and the current user, and
                // a copy of the user goes along with the command.
                getDravevanApi().getSyncEndpoint().
                        runImport(AddressListImportCommand.builder()
                                        .addressList(readBean.getDevicesInput().trim())
                                        .zoneId(readBean.getZone().getId())
                                        .accountIdentity(Identity.of(getDravevanUser().getAccount().getId()))
                                        .build(),
                                getDravevanUser().copy());
                // Access is re-resolved and the form reset only when runImport returns without
                // throwing.
                resolveWidgetAccess();
                clear();
            } catch (SyncOperationException ex) {
                // The exception details are not shown to the user, and the bean keeps the entered
                // addresses and zone so the user can retry.
                UiUtils.showSanitizedNotification("Warning", "Import failed", Notification.Type.WARNING_MESSAGE);
            }
        }

    }

}

/*
 * Builds a form for importing devices from an uploaded CSV file into a chosen zone, with an option
 * to skip the file's first line. A bean validation binder ties the upload field, the header
 * checkbox and the zone combo box to a CsvBean. The import handler checks the upload state, then
 * validation, then the file type, in that order, before sending a CSV import command. On success
 * the form is reset; on failure a warning shows the exception message. In both cases the bean is
 * replaced afterwards. build must run before any other method, because it creates every field and
 * the binder.
 */
package net.dravevan._new.ui.view._import.basic;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view._import.SyncStatusLayout;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.widget.UploadWidget;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.converter.SshKeyConverter;
import net.dravevan.ui.widget.zone.ZoneComboBox;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;
import software.pritanor.dravevan.nms.spi.use_case.sync.CsvImportCommand;

final class CsvFileImportWidget extends AbstractImportWidget {

    private static final long serialVersionUID = -319576236947774702L;

    private UploadWidget uploadField;
    private MButton csvUploadBtn;
    private MCheckBox ignoreHeaderCheckBox;
    private ZoneComboBox toZoneComboBox;
    private SyncStatusLayout syncStatusLayout;

    private BeanValidationBinder<CsvBean> binder;
    private Binder.Binding<CsvBean, ZoneEntity> zoneBinding;

    CsvFileImportWidget(@NonNull Role role, @NonNull DravevanApi dravevanApi) {
        super(role, dravevanApi);
    }

    @Override
    public void build() {
        removeAllComponents();

        //Instructions
        MCssLayout csvInfoLayout = new MCssLayout()
                .add(new Span("The CSV file should contain one device per line, in the following format:"))
                .add(new Br())
                .add(new Span("device1_address,comment1"))
                .add(new Br())
                .add(new Span("device2_address,comment2"))
                .add(new Br())
                .add(new Br())
                .add(new Span("You can optionally ignore the header (1st line) of the .csv file."))
                .withStyleName("white-space-break")
                .withFullWidth();

        uploadField = new UploadWidget();
        // 10 * 1024 * 1024 = 10,485,760 bytes, which matches the "10 MB" in the message on the
        // next line; the two values are set separately, so they have to be changed together.
        uploadField.setMaxFileSize(10 * 1024 * 1024);
        uploadField.setMaxFileSizeText(String.format("Maximum file size is %s", "10 MB"));
        uploadField.setWidth(100, Sizeable.Unit.PERCENTAGE);
        uploadField.addStyleName("horizontal");
        ignoreHeaderCheckBox = new MCheckBox("Ignore .csv file header (1st line of file)");

        toZoneComboBox = new ZoneComboBox(getDravevanApi(), DravevanUI.getCurrent().getDravevanUser());
        toZoneComboBox.setCaption("Select Zone to add devices to");
        toZoneComboBox.setWidth("360px");

        // The upload field's value passes through SshKeyConverter into CsvBean.fileData. The file
        // and the zone are required, while the checkbox binding has no validator, so an unticked
        // box is valid.
        binder = new BeanValidationBinder<>(CsvBean.class);
        //init file upload binding
        binder.forField(uploadField.getUploadField())
                .asRequired("CSV file is required")
                .withConverter(new SshKeyConverter())
                .bind(CsvBean::getFileData, CsvBean::setFileData);
        //init file header binding
        binder.forField(ignoreHeaderCheckBox)
                .bind(CsvBean::isHeaderIgnored, CsvBean::setHeaderIgnored);
        //init to zone selection binding
        zoneBinding = binder.forField(toZoneComboBox)
                .asRequired("Zone is required")
                .bind(CsvBean::getZone, CsvBean::setZone);
        //clear the binding
        clear();

        csvUploadBtn = new MButton("Import devices")
                .withListener(this::onCsvImportDevices);
        MVerticalLayout confirmLayout = new MVerticalLayout().withMargin(false);

        // The status layout is attached to confirmLayout, next to the zone box and the import
        // button.
        syncStatusLayout = new SyncStatusLayout(confirmLayout, SyncStatusLayout.Configuration.builder()
                .statusTextTemplate("Import is currently %s")
                .alignmentInParent(Alignment.MIDDLE_LEFT)
                .build());
        syncStatusLayout.withStyleName("margin-top");

        add(new MCssLayout()
                .withFullWidth()
                .add(csvInfoLayout)
                .add(new MCssLayout()
                        .withStyleName("tile", "left")
                        .add(new MVerticalLayout()
                                .withMargin(false)
                                .add(new MHorizontalLayout().add(uploadField))
                                .add(ignoreHeaderCheckBox)))
                .add(new MCssLayout()
                        .withStyleName("tile", "right")
                        .add(confirmLayout
                                .add(toZoneComboBox)
                                .add(csvUploadBtn))));

        this.withStyleName("csv-import-widget")
                .withMargin(false)
                .withFullWidth();
    }

    @Override
    public void enableWidget(boolean enable) {
        // Toggles all four inputs, including the header checkbox.
        uploadField.setEnabled(enable);
        csvUploadBtn.setEnabled(enable);
        toZoneComboBox.setEnabled(enable);
        ignoreHeaderCheckBox.setEnabled(enable);
    }

    @Override
    protected void clear() {
        // The upload widget is cleared directly as well as the bean being replaced, since the
        // binding covers only its inner upload field.
        uploadField.clear();
        binder.setBean(new CsvBean());
    }

    @Override
    protected ImporterType getImporterType() {
        return ImporterType.CSV_FILE;
    }

    @Override
    protected SyncStatusLayout getSyncStatusLayout() {
        return this.syncStatusLayout;
    }

    @Override
    public ZoneComboBox getToZoneComboBox() {
        return this.toZoneComboBox;
    }

    @Override
    protected Binder.Binding<?, ZoneEntity> getZoneBinding() {
        return this.zoneBinding;
    }

    private void onCsvImportDevices(Button.ClickEvent e) {
        // Checked before validation: while an upload is still running, the handler only shows a
        // notice and returns, leaving the form as it is.
        if (uploadField.isUploading()) {
            UiUtils.showSanitizedNotification("Uploading", "Please wait until uploading finishes", Notification.Type.HUMANIZED_MESSAGE);
            return;
        }

        if (binder.validate().isOk()) {
            // Because the bean was bound with setBean, getBean already holds the current field
            // values.
            CsvBean readBean = binder.getBean();

            // Runs only after validation passes; a file that does not match .csv clears the upload
            // widget and returns without sending anything, while the zone and header choices stay
            // selected.
            if (!uploadField.matchFileType(".csv")) {
                uploadField.clear();
                UiUtils.showSanitizedNotification("Info", "Sorry, currently supporting only .csv file format", Notification.Type.ASSISTIVE_NOTIFICATION);
                return;
            }

            try {
                // The CSV text is trimmed before sending, so leading and trailing whitespace in
                // the file is dropped; skipFirstLine carries the checkbox value, and the zone id
                // and account identity come from the validated zone and the current user.
                getDravevanApi().getSyncEndpoint().
                        runImport(CsvImportCommand.builder()
                                        .skipFirstLine(readBean.isHeaderIgnored())
                                        .csvString(readBean.getFileData().trim())
                                        .zoneId(readBean.getZone().getId())
                                        .accountIdentity(Identity.of(getDravevanUser().getAccount().getId()))
                                        .build(),
                                getDravevanUser().copy());
                // Access is re-resolved and the form cleared only when runImport returns normally.
                resolveWidgetAccess();
                clear();
            } catch (SyncOperationException ex) {
                // Unlike the address-list form, this warning includes the exception message on a
                // second line.
                UiUtils.showSanitizedNotification("Warning",
                        new DivElement()
                                .withContent(TextElement.of("Csv import failed"))
                                .withContent(new LineBreakElement())
                                .withContent(TextElement.of(ex.getMessage())),
                        Notification.Type.WARNING_MESSAGE);
            }

            // Runs after both success and failure, so a failed import also resets the bound fields
            // from a fresh bean; on success it repeats the bean reset that clear already did,
            // without clearing the upload widget again.
            binder.setBean(new CsvBean());
        }

    }

}

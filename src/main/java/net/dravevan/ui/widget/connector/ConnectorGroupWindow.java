/*
 * Shows a window for creating or editing a connector group, which has a name, a description, a tag
 * and a set of connector configs. buildAndShow first checks that the user can see at least one
 * tag. It then builds the three form fields, binds them to a private bean through a
 * BeanValidationBinder, and embeds a ConnectorsSettingsWidget whose confirm event triggers the
 * save. A group without an id is created from its SSH and Telnet configs only, while a group with
 * an id is updated with every config the settings widget reports as updated. After a successful
 * save the window closes and calls successClickListener.
 */
package net.dravevan.ui.widget.connector;

import com.google.common.collect.Lists;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupCreateCommand;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.tag.TagComboBox;

import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Connector settings window.
 */
public class ConnectorGroupWindow extends FWindow {

    private static final long serialVersionUID = 1590005680316134561L;

    /**
     * Used for counting tags, for filling the tag combo box and for the create and update calls.
     */
    private final DravevanApi dravevanApi;

    /**
     * Invoked with this window after a successful create or update without a null check, so it
     * must be set before the user can confirm.
     */
    @Setter
    private Consumer<Object> successClickListener;

    public ConnectorGroupWindow(@NonNull DravevanApi dravevanApi) {
        this.dravevanApi = dravevanApi;
        setResizable(false);
    }

    /**
     * Build and show window.
     *
     * @param connectorConfigGroup Connector configuration group.
     */
    public void buildAndShow(ConnectorConfigGroupEntity connectorConfigGroup, Role role) {
        // Counts the tags the current user can reach, using an empty filter and a copy of the
        // user.
        int accessibleTagCount = dravevanApi.getTagService().countTags(TagFilter.builder().build(),
                DravevanUI.getCurrent().getDravevanUser().copy(), true);
        // With zero tags the window is never shown, because the required tag field could not be
        // filled and validation could never pass.
        if (accessibleTagCount == 0) {
            UiUtils.showSanitizedNotification("Info", "You cannot create per-tag connector because you have no access to any tag", Notification.Type.ASSISTIVE_NOTIFICATION);
            return;
        }

        // The fields are built here and handed to buildConnectorSettingsWidget, whose binder binds
        // them, so they must exist before that call.
        MTextField nameField = buildNameField();
        MTextField descriptionField = buildDescriptionField();
        TagComboBox tagComboBox = buildComboBox();

        ConnectorsSettingsWidget connectorsSettingsWidget = buildConnectorSettingsWidget(connectorConfigGroup, role, nameField, descriptionField, tagComboBox);

        // The form sits centred on top, and the settings widget with its confirm and cancel
        // buttons sits below it.
        setContent(new MVerticalLayout()
                .withSpacing(false)
                .withUndefinedWidth()
                .add(new MFormLayout()
                        .with(nameField)
                        .with(descriptionField)
                        .with(tagComboBox), Alignment.TOP_CENTER)
                .add(connectorsSettingsWidget)

        );

        UiUtils.showWindow(this, UI.getCurrent());
    }

    private ConnectorsSettingsWidget buildConnectorSettingsWidget(ConnectorConfigGroupEntity connectorConfigGroup, Role role, TextField nameField, TextField descriptionField, TagComboBox tagComboBox) {
        // The binder ties the three form fields to a fresh bean, and that bean's values are read
        // back when the user confirms.
        BeanValidationBinder<ConnectorGroupCreateBean> binder =
                new BeanValidationBinder<>(ConnectorGroupCreateBean.class);

        binder.setReadOnly(false);

        // Name and tag are required, while the description is optional; these asRequired checks
        // are the only rules, since the bean declares no validation annotations.
        binder.forField(nameField)
                .asRequired("Name must not be empty")
                .bind(ConnectorGroupCreateBean::getName, ConnectorGroupCreateBean::setName);

        binder.forField(descriptionField)
                .bind(ConnectorGroupCreateBean::getDescription, ConnectorGroupCreateBean::setDescription);

        binder.forField(tagComboBox)
                .asRequired()
                .bind(ConnectorGroupCreateBean::getTag, ConnectorGroupCreateBean::setTag);

        ConnectorGroupCreateBean connectorGroupCreateBean = new ConnectorGroupCreateBean();

        // Name and description are copied only when they are non-null and non-empty, so an empty
        // string on the group leaves the bean value null.
        if (Objects.nonNull(connectorConfigGroup.getName()) && !connectorConfigGroup.getName().isEmpty()) {
            connectorGroupCreateBean.setName(connectorConfigGroup.getName());
        }

        if (Objects.nonNull(connectorConfigGroup.getDescription()) && !connectorConfigGroup.getDescription().isEmpty()) {
            connectorGroupCreateBean.setDescription(connectorConfigGroup.getDescription());
        }

        // An existing tag is shown but locked, because the update DTO carries no tag and a changed
        // tag would not be saved.
        if (Objects.nonNull(connectorConfigGroup.getTag())) {
            tagComboBox.setEnabled(false);
            connectorGroupCreateBean.setTag(connectorConfigGroup.getTag());
        } else {
            // A new group gets the first tag preselected, so the required check passes at once;
            // buildAndShow has already ensured at least one tag exists.
            tagComboBox.selectFirst();
            connectorGroupCreateBean.setTag(tagComboBox.getValue());
        }

        // setBean makes the binder write each field edit straight into the bean, so
        // binder.getBean() later holds the current values.
        binder.setBean(connectorGroupCreateBean);

        // Passes a new list holding the group's configs to the widget.
        ConnectorsSettingsWidget connectorsSettingsWidget = new ConnectorsSettingsWidget(role, Lists.newArrayList(connectorConfigGroup.getConnectorConfigs()));
        connectorsSettingsWidget
                .withButtonsAlignment(Alignment.MIDDLE_RIGHT)
                .withCancelButton(window -> this.close());

        connectorsSettingsWidget.setConfirmOnlyUpdated(false);
        connectorsSettingsWidget.build();

        // Saving happens only through this listener; cancel just closes the window.
        connectorsSettingsWidget.addConfirmListener(event -> onConnectorSettingsConfirmation(binder, event, connectorConfigGroup));

        return connectorsSettingsWidget;
    }

    private void onConnectorSettingsConfirmation(BeanValidationBinder<ConnectorGroupWindow.ConnectorGroupCreateBean> binder,
                                                 ConnectorsSettingsWidget.ConfirmEvent event, ConnectorConfigGroupEntity connectorConfigGroup) {

        // A null id means the group is new and must be created; if validation fails, neither
        // branch runs and the binder shows the field errors.
        if (binder.validate().isOk() && Objects.isNull(connectorConfigGroup.getId())) {
            // HTTP and HTTPS configs are dropped here, so a new group is created with SSH and
            // Telnet connectors only.
            List<ConnectorConfigEntity> connectorsToCreate =
                    event.getUpdatedConnectorConfigs().stream()
                            .filter(config -> config.getType() == ConnectorType.SSH || config.getType() == ConnectorType.TELNET)
                            .collect(Collectors.toList());

            // The tag is sent by name, not by entity.
            ConnectorGroupCreateCommand createDto =
                    ConnectorGroupCreateCommand
                            .builder()
                            .name(binder.getBean().getName())
                            .description(binder.getBean().getDescription())
                            .tagName(binder.getBean().getTag().getName())
                            .connectorCreateCommands(
                                    ConnectorUtils.translateToCreateDto(connectorsToCreate)
                            )
                            .build();

            // On failure the exception message is shown and the window stays open, so the user can
            // correct the input and confirm again.
            try {
                dravevanApi.getSettingsService().createConnectorGroupConfigGroup(DravevanUI.getCurrent().getDravevanUser(), createDto);
            } catch (ConnectorGroupCreateException e) {
                UiUtils.showSanitizedNotification("Creation failed", e.getMessage(), Notification.Type.HUMANIZED_MESSAGE);
                return;
            }
            // The window closes before the listener runs, so the listener sees it already closed.
            UiUtils.showSanitizedNotification("Info", "Connector group has been saved", Notification.Type.HUMANIZED_MESSAGE);
            this.close();
            successClickListener.accept(this);
        } else if (binder.validate().isOk()) {
            // Unlike creation, every updated config is sent, of any type, and the tag is not
            // included.
            ConnectorGroupUpdateDto updateDto = ConnectorGroupUpdateDto.builder()
                    .id(connectorConfigGroup.getId())
                    .name(binder.getBean().getName())
                    .description(binder.getBean().getDescription())
                    .connectorUpdateDtoCollection(ConnectorUtils.translateToUpdateDto(event.getUpdatedConnectorConfigs()))
                    .build();

            try {
                dravevanApi.getSettingsService()
                        .updateConnectorGroupConfig(DravevanUI.getCurrent().getDravevanUser(), updateDto);
            } catch (ConnectorGroupUpdateException e) {
                UiUtils.showSanitizedNotification("Update failed", e.getMessage(), Notification.Type.HUMANIZED_MESSAGE);
                return;
            }

            UiUtils.showSanitizedNotification("Info", "Connector group has been updated", Notification.Type.HUMANIZED_MESSAGE);
            this.close();
            successClickListener.accept(this);
        }
    }

    /**
     * Lists only the tags that carry an access restriction for the current user's account.
     */
    private TagComboBox buildComboBox() {
        TagComboBox tagComboBox = new TagComboBox(dravevanApi,

                TagFilter
                        .builder()
                        .accessRestriction(
                                TagFilter.AccessRestriction.builder()
                                        .account(DravevanUI.getCurrent().getDravevanUser().getAccount())
                                        .build()
                        )
                        .build(),
                true);

        tagComboBox.setCaption("Select a Tag to apply these connector settings to:");
        tagComboBox.setWidth(20, Sizeable.Unit.EM);
        tagComboBox.setRequiredIndicatorVisible(true);
        return tagComboBox;
    }

    private MTextField buildDescriptionField() {
        MTextField descriptionField = new MTextField()
                .withCaption("Description:")
                .withWidth(20, Sizeable.Unit.EM);

        // Limited to 255 characters, the same as the name field.
        descriptionField.setMaxLength(255);
        return descriptionField;
    }

    private MTextField buildNameField() {
        MTextField nameField = new MTextField()
                .withCaption("Name:")
                .withWidth(20, Sizeable.Unit.EM);

        nameField.setMaxLength(255);
        // Requests focus on the name field.
        nameField.focus();
        return nameField;
    }

    /**
     * Plain binding target for the form; Lombok generates its getters and setters.
     */
    @Getter
    @Setter
    private static class ConnectorGroupCreateBean {

        private String name;
        private String description;
        private TagEntity tag;

    }

}

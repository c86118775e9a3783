/*
 * Builds the form for editing one sync rule: a description with a documentation link, a multi-line
 * text area of source entries, and a zone combo box, both bound to a SyncRuleBean through the
 * binder inherited from AbstractSyncRuleForm. A per-importer Configuration supplies the texts, the
 * link, the per-line validation regex and whether the source list is required. The text area is
 * joined from the bean's set with newlines on read and split back into an insertion-ordered set on
 * write. build() runs from the constructor and clears the layout before adding anything.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.data.Binder;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.Setter;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.zone.ZoneComboBox;

import org.apache.commons.lang3.StringUtils;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class SyncRuleForm extends AbstractSyncRuleForm {

    private static final long serialVersionUID = -3660381673624513590L;

    /**
     * Read by build() for labels and bindings, and again by the validator lambda each time the
     * field is validated.
     */
    private final Configuration configuration;

    private ZoneComboBox toZoneComboBox;
    private TextArea fromTextArea;

    SyncRuleForm(@NonNull Role role, @NonNull DravevanApi dravevanApi, @NonNull Configuration configuration) {
        super(role, dravevanApi);
        this.configuration = configuration;

        // Runs only after configuration is assigned, because build() reads it for every label, the
        // link and both validators.
        build();
    }

    @Override
    public void build() {
        removeAllComponents();

        Link fromContainerDescriptionLink = new Link("documentation", new ExternalResource(configuration.getFromContainerLink()));
        // The "_blank" target opens the documentation in a new browser tab or window instead of
        // replacing the application.
        fromContainerDescriptionLink.setTargetName("_blank");

        MCssLayout descriptionLayout = new MCssLayout()
                .add(new Span(configuration.getFromContainerDescription()).withStyleName("padding-right"))
                .add(new Label(" ("))
                .add(fromContainerDescriptionLink)
                .add(new Label(")"));

        // The detail line and its line break are added only for configurations that set a detail
        // text; Zabbix and LibreNMS leave it null, so nothing extra shows.
        if (StringUtils.isNotEmpty(configuration.getFromContainerDescriptionDetail())) {
            descriptionLayout.add(new Br());

            descriptionLayout.add(new Span(configuration.getFromContainerDescriptionDetail()));
        }

        descriptionLayout.setWidthFull();

        fromTextArea = new TextArea();

        fromTextArea.setWidth(95, Unit.PERCENTAGE);
        // Limits typed input to 256 characters in the browser; when the field is required, the
        // validator below also checks a length of 1 to 255 on the whole text, newlines included.
        fromTextArea.setMaxLength(256);

        toZoneComboBox = new ZoneComboBox(getDravevanApi(), DravevanUI.getCurrent().getDravevanUser());

        toZoneComboBox.setCaption("Select Zone to add devices to");
        toZoneComboBox.setEmptySelectionAllowed(false);
        toZoneComboBox.setWidth(50, Unit.PERCENTAGE);

        // When the zone list becomes empty, the selection is cleared so no zone that is no longer
        // listed stays chosen; the required zone binding then fails validation.
        toZoneComboBox.setSizeChangeListener(size -> {
            if (size == 0) {
                toZoneComboBox.setSelectedItem(null);
            }
        });

        //////////////////////////////////////////////////////////////////////
        // Binder
        //////////////////////////////////////////////////////////////////////

        Binder.BindingBuilder<SyncRuleBean, String> bindingBuilder = getBinder().forField(fromTextArea);

        // requiredness
        if (configuration.isSyncFromRequired()) {
            // Only when required: an empty field fails with the configured message, and the total
            // length must be 1 to 255.
            bindingBuilder
                    .asRequired(configuration.getFromRequiredMessage())
                    .withValidator(new StringLengthValidator("Max allowed length is 255 characters", 1, 255));
        }

        // validation
        bindingBuilder
                .withNullRepresentation("")
                .withValidator((Validator<String> & Serializable) (syncFrom, valueContext) -> {
                    // withNullRepresentation runs first, so an empty field reaches this check as
                    // null; null passes when the field is optional and fails when required.
                    // Otherwise every line must match the regex as a whole, since String.matches
                    // needs a full match. Example with the NetXMS regex: "#12\nCore" gives "#12"
                    // and "Core", both match, result ok.
                    if (syncFrom != null || configuration.isSyncFromRequired()) {
                        // split drops trailing empty strings, so "a\n" yields just "a", but a
                        // blank middle line stays: "a\n\nb" yields "a", "", "b", and the empty
                        // string must match too, which only Observium's "^$" branch allows.
                        if (syncFrom == null || !Arrays.stream(syncFrom.split("\\n")).allMatch(val -> val.matches(configuration.getSyncFromValidationRegex()))) {
                            return ValidationResult.error("Sync from invalid input");
                        }
                    }

                    return ValidationResult.ok();
                })
                .bind(
                        (ValueProvider<SyncRuleBean, String> & Serializable) model -> {
                            // A null source set is passed on as null, which the null
                            // representation shows as an empty field.
                            return model.getFrom() == null ? null : String.join("\n", model.getFrom());
                        },
                        (Setter<SyncRuleBean, String> & Serializable) (model, syncRulesAsString) -> {
                            // The LinkedHashSet keeps first-seen order and drops repeated lines,
                            // e.g. "a\nb\na" is stored as [a, b]; an empty field is stored as
                            // null.
                            model.setFrom(syncRulesAsString == null ? null : (Arrays.stream(syncRulesAsString.split("\\n"))
                                    .collect(Collectors.toCollection(LinkedHashSet::new))));
                        }
                );

        // The rule cannot be saved without a destination zone.
        getBinder()
                .forField(toZoneComboBox)
                .asRequired("Zone is required")
                .bind(SyncRuleBean::getZone, SyncRuleBean::setZone);

        //////////////////////////////////////////////////////////////////////
        // Main layout
        //////////////////////////////////////////////////////////////////////

        setMargin(false);
        setSpacing(true);

        //////////////////////////////////////////////////////////////////////
        // add components to layout
        //////////////////////////////////////////////////////////////////////

        add(descriptionLayout);
        // Components appear in the order added: description, source list, then zone.
        add(fromTextArea);

        add(toZoneComboBox);
    }

    public void focusSyncFrom() {
        // Usable only after build() has created the text area.
        fromTextArea.focus();
    }

    @Override
    ZoneComboBox getZoneComboBox() {
        // Returns the combo box created by the most recent build().
        return toZoneComboBox;
    }

    /**
     * Immutable settings built with Lombok's builder; any text not set stays null, and
     * syncFromRequired is true unless the builder sets it explicitly.
     */
    @Builder
    @Getter
    static class Configuration implements Serializable {

        private static final long serialVersionUID = -4141763285410871762L;

        private final String fromRequiredMessage;
        private final String fromContainerDescription;
        private final String fromContainerDescriptionDetail;
        private final String fromContainerLink;
        private final String syncFromValidationRegex;
        @Builder.Default
        private final boolean syncFromRequired = true;
    }
}

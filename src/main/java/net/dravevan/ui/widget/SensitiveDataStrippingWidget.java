/*
 * Builds a settings panel where the default sensitive-data stripping policy is picked from a
 * two-item combo box and saved, and where per-tag policies are set through a multi-select tag
 * grid. build() chooses the layout by role: administrators get editable controls, operators get
 * the same panel with inputs disabled, read-only users get only a no-permission message, and any
 * other role throws. The Save button is enabled only while the selected policy differs from
 * initialPolicy, which is updated after each save. Tag created and removed events refresh the grid
 * once it has been built.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.ExternalResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.DocumentationProperties;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.data.repository.tag.TagEntityDescriptor;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.service.tag.event.TagCreatedEvent;
import net.dravevan.ui.view.provider.TagEntityProvider;
import net.dravevan.data.AbstractDravevanEvent;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class SensitiveDataStrippingWidget extends AbstractWidget implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 4808799336800728009L;

    /**
     * These display strings serve as the combo box items and as the switch labels in its value
     * listener; saving sends true only when STRIP_POLICY is selected.
     */
    private static final String STRIP_POLICY = "Strip";
    private static final String DO_NOT_STRIP_POLICY = "Do not strip";

    private final DravevanApi dravevanApi;

    /**
     * Marked transient, so it is left out of Java serialization of this widget.
     */
    private final transient DocumentationProperties documentationProperties;

    /**
     * Stays null until doBuild runs, which never happens for read-only users; onEvent checks for
     * null, so events that arrive before then are ignored.
     */
    private GridWidget<TagEntity> gridWidget;
    private Button saveButton;

    /**
     * Label of the last loaded or saved policy, the baseline the value listener compares the
     * current selection against to toggle Save.
     */
    private String initialPolicy;

    public SensitiveDataStrippingWidget(@NonNull final DravevanApi dravevanApi,
                                        @NonNull final Role role,
                                        @NonNull final DocumentationProperties documentationProperties) {
        super(role);

        this.dravevanApi = dravevanApi;
        this.documentationProperties = documentationProperties;
    }

    @Override
    public void build() {
        // Clears earlier content so that calling build again does not stack duplicate components.
        removeAllComponents();

        switch (getRole()) {
            case ADMINISTRATOR:
                doBuild(false);
                break;
            case OPERATOR:
                doBuild(true);
                break;
            case READ_ONLY:
                add(noPermission());
                break;
            default:
                throw new IllegalStateException("Unsupported role = " + getRole().toString());
        }
    }


    @Override
    public void onEvent(final AbstractDravevanEvent event) {
        // Only tag creation or removal changes the grid rows; any other event type is ignored.
        if (gridWidget != null && (event instanceof TagCreatedEvent || event instanceof TagRemovedEvent)) {
            gridWidget.refreshRows();
        }
    }

    /**
     * With readOnly set, the combo box and the grid header buttons are disabled, and Save stays
     * disabled because the selection can never change.
     */
    private void doBuild(final boolean readOnly) {
        final SystemSettings systemSettings = dravevanApi.getSettingsService().getSystemSettings();

        add(new MLabel().withContent("Default sensitive data stripping policy"));

        MLabel policyDescriptionLabel = new MLabel()
                .withUndefinedWidth()
                .withStyleName("white-space-break", "margin-left");

        // combobox to choose the policy
        final ComboBox<String> stripPolicyComboBox = (ComboBox<String>) new FComboBox();
        // With no text input and no empty selection, the value can only be one of the two items,
        // so user choices never reach the listener's default branch.
        stripPolicyComboBox.setTextInputAllowed(false);
        stripPolicyComboBox.setEmptySelectionAllowed(false);
        stripPolicyComboBox.addStyleName("margin-right");

        final Set<String> items = new HashSet<>();
        items.add(STRIP_POLICY);
        items.add(DO_NOT_STRIP_POLICY);
        stripPolicyComboBox.setItems(items);

        // save policy button
        saveButton = new MButton().withEnabled(false).withCaption("Save").withListener((Button.ClickListener & Serializable) event -> {
            // Sends only a boolean, true when Strip is selected, together with the current user.
            dravevanApi.getSettingsService().updateStripSensitiveData(DravevanUI.getCurrent().getDravevanUser(), stripPolicyComboBox.isSelected(STRIP_POLICY));
            UiUtils.showSanitizedNotification("INFO", "Policy has been changed.", Notification.Type.HUMANIZED_MESSAGE);

            // The saved selection becomes the new baseline, so Save stays off until the user
            // switches to the other policy.
            saveButton.setEnabled(false);
            initialPolicy = stripPolicyComboBox.getValue();

        });

        // react to combobox value change
        stripPolicyComboBox.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> {
            final String newPolicy = event.getValue();

            switch (newPolicy) {
                case STRIP_POLICY:
                    policyDescriptionLabel.setValue("Sensitive data will be stripped from configurations");
                    break;
                case DO_NOT_STRIP_POLICY:
                    policyDescriptionLabel.setValue("Sensitive data will NOT be stripped from configurations");
                    break;
                default:
                    // Any value other than the two known labels ends in an exception.
                    throw new UnsupportedOperationException("Unsupported operation for value: " + newPolicy);
            }

            // Example: the baseline is Strip, the user picks Do not strip, and Save is enabled;
            // picking Strip again disables it.
            saveButton.setEnabled(!newPolicy.equals(initialPolicy));
        });

        // set initial value to combobox
        if (systemSettings.getStripSensitiveDataPolicy() == BackupStrippingPolicy.ALWAYS_STRIP_DATA) {
            // initialPolicy is set before setSelectedItem because selecting fires the value
            // listener, which fills the description label and compares against this baseline, so
            // Save starts disabled. Every policy other than ALWAYS_STRIP_DATA is shown as Do not
            // strip.
            initialPolicy = STRIP_POLICY;
            stripPolicyComboBox.setSelectedItem(STRIP_POLICY);
        } else {
            initialPolicy = DO_NOT_STRIP_POLICY;
            stripPolicyComboBox.setSelectedItem(DO_NOT_STRIP_POLICY);
        }

        // The combo box is disabled only after the initial selection, so the description label is
        // still filled in for operators.
        if (readOnly) {
            stripPolicyComboBox.setEnabled(false);
        }

        add(new MCssLayout()
                .add(stripPolicyComboBox)
                .add(policyDescriptionLabel)
        );

        add(saveButton);

        // The same documentation URL is used both as the visible link text and as its target.
        final Link sensitiveDataStrippingLink = new Link(documentationProperties.getSensitiveDataStrippingLink(), new ExternalResource(documentationProperties.getSensitiveDataStrippingLink()));
        // The "_blank" target opens the documentation in a new browser window or tab.
        sensitiveDataStrippingLink.setTargetName("_blank");

        add(new MCssLayout()
                .add(new Br())
                .add(new Span("You can override the default stripping policy on a per-Tag basis."))
                .add(new Br())
                .add(new Span("(manage Tags and which devices belong to which Tag in \"Device tags\" or \"Zones\")"))
                .add(new Br())
                .add(new Br())
                .add(new Span("Per-Tag configuration has higher priority than the default configuration."))
                .add(new Br())
                .add(new Span("If multiple tags define conflicting policies for a device, \"Strip\" (the more secure option) will be used."))
                .add(new Br())
                .add(new Br())
                .add(new Span("Documentation:").withStyleName("white-space-right"))
                .add(sensitiveDataStrippingLink)
                .add(new Br())
        );

        // Kept in a field so that onEvent can refresh the rows later.
        this.gridWidget = getTagGridWidget(readOnly);

        add(gridWidget);
    }

    private GridWidget<TagEntity> getTagGridWidget(final boolean readOnly) {
        // The provider's filter fetches id, name and policy, and makes name and policy searchable,
        // which the grid's search field relies on.
        final GridWidget<TagEntity> grid = new GridWidget<>(new TagEntityProvider(dravevanApi,
                TagFilter.builder()
                        .entityDescriptor(TagEntityDescriptor.builder()
                                .id(FieldDescriptor.fetch())
                                .name(FieldDescriptor.fetchAndSearch())
                                .stripSensitiveDataPolicy(FieldDescriptor.fetchAndSearch())
                                .build())
                        .build()
        ));

        // The sort property and id match the TagEntity field name used for fetching and searching.
        grid.getGrid().addColumn(((ValueProvider<TagEntity, String>) TagEntity::getName)).setCaption("Tag").setSortProperty("name").setId("name");

        // Shows the tag's policy enum value; the sort property and id use the same field name as
        // the filter descriptor.
        grid.getGrid().addColumn(((ValueProvider<TagEntity, BackupStrippingPolicy>) TagEntity::getStripSensitiveDataPolicy))
                .setCaption("Stripping policy")
                .setSortProperty("stripSensitiveDataPolicy")
                .setId("stripSensitiveDataPolicy");

        // Each of the three header buttons applies one policy to every selected tag; its condition
        // combines "not read-only" with SELECTION_POSITIVE, on top of the enabled flag set here.
        grid.addHeaderComponent(
                // default policy button
                new MButton()
                        .withEnabled(!readOnly)
                        .withCaption("Use default")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            // The selection is copied into a new list before it is passed to the
                            // service.
                            final List<TagEntity> tags = new ArrayList<>(grid.getSelectedEntities());

                            dravevanApi.getTagService()
                                    .updateStripingPolicy(
                                            tags,
                                            BackupStrippingPolicy.DEFAULT,
                                            DravevanUI.getCurrent().getDravevanUser().copy()
                                    );

                            // The refresh shows the updated policies, then the selection is
                            // cleared so the next action needs a fresh choice.
                            grid.refreshRows();
                            grid.resetSelectionModel();
                        }),
                new MultiCondition().add((ComponentCondition) () -> !readOnly)
                        .add(DefinedConditions.SELECTION_POSITIVE));

        grid.addHeaderComponent(
                // always strip button
                new MButton()
                        .withEnabled(!readOnly)
                        .withCaption("Always strip data")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            // Same flow as "Use default", but it forces stripping for the selected
                            // tags.
                            final List<TagEntity> tags = new ArrayList<>(grid.getSelectedEntities());

                            dravevanApi.getTagService()
                                    .updateStripingPolicy(
                                            tags,
                                            BackupStrippingPolicy.ALWAYS_STRIP_DATA,
                                            DravevanUI.getCurrent().getDravevanUser().copy()
                                    );

                            // The refresh shows the new policy, and the reset clears the acted-on
                            // selection.
                            grid.refreshRows();
                            grid.resetSelectionModel();
                        }),
                new MultiCondition().add((ComponentCondition) () -> !readOnly)
                        .add(DefinedConditions.SELECTION_POSITIVE));

        grid.addHeaderComponent(
                // never strip button
                new MButton()
                        .withEnabled(!readOnly)
                        .withCaption("Never strip data")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            // Same flow as the other buttons, but it sets stripping off for the
                            // selected tags.
                            final List<TagEntity> tags = new ArrayList<>(grid.getSelectedEntities());

                            dravevanApi.getTagService()
                                    .updateStripingPolicy(
                                            tags,
                                            BackupStrippingPolicy.NEVER_STRIP_DATA,
                                            DravevanUI.getCurrent().getDravevanUser().copy()
                                    );

                            // The refresh shows the new policy, and the reset clears the acted-on
                            // selection.
                            grid.refreshRows();
                            grid.resetSelectionModel();
                        }),
                new MultiCondition().add((ComponentCondition) () -> !readOnly)
                        .add(DefinedConditions.SELECTION_POSITIVE));

        // Searching covers the name and policy fields marked searchable in the filter above.
        grid.addSearchField();
        // Multi-selection lets one header button update several tags in a single service call.
        grid.withMultiSelectionModel();

        return grid;
    }

}

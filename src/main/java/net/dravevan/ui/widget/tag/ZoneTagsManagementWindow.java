/*
 * Shows a grid of the tags attached to one zone in its own non-resizable window, and lets the user
 * add or remove those tags. build() wires together the grid, a reusable nested dialog for picking
 * a tag to add, and the header buttons. After each change the zone field is replaced with the zone
 * returned by the service, so later removals act on the latest state. Both the add path and the
 * remove path refresh the grid, clear its selection and pass the new zone to the optional
 * ZoneUpdateListener. Closing the main window also closes the nested dialog.
 */
package net.dravevan.ui.widget.tag;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.tag.TagEntityDescriptor;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.view.provider.TagEntityProvider;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class ZoneTagsManagementWindow extends AbstractWidget {

    private static final long serialVersionUID = 9130854579255182884L;

    /**
     * The constructor makes this widget the content of this window, so open() and close() act on
     * the window rather than on a layout.
     */
    private final FWindow window = new FWindow();

    private final DravevanApi dravevanApi;
    private final DravevanUser dravevanUser;

    private ZoneUpdateListener zoneUpdateListener;

    /**
     * Not final: each successful add or remove replaces it with the zone the service returned, and
     * Un-tag clicks pass the current value to the service.
     */
    private ZoneEntity zone;
    private GridWidget<TagEntity> tagGrid;

    public ZoneTagsManagementWindow(@NonNull Role role, @NonNull ZoneEntity zone, @NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser) {
        super(role);
        this.zone = zone;
        this.dravevanApi = dravevanApi;
        this.dravevanUser = dravevanUser;

        window.setResizable(false);
        // The caption takes the zone name once, at construction, and does not follow later changes
        // to the zone.
        window.withCaptionAsOneLine("Manage '" + zone.getName() + "' zone tags");
        window.setContent(this);
    }

    @Override
    public void build() {
        // The provider lists only the tags attached to this zone. Name and device count are
        // fetched and searchable, while id is only fetched. The filter holds the zone the field
        // referenced when build() ran, not later reassignments.
        GridWidget<TagEntity> gridWidget = new GridWidget<>(new TagEntityProvider(
                dravevanApi,
                TagFilter.builder()
                        .reduce(TagFilter.Reduce.builder()
                                .zoneReduction(TagFilter.ZoneReduction.builder().zone(zone).build())
                                .build())
                        .entityDescriptor(TagEntityDescriptor.builder()
                                .id(FieldDescriptor.fetch())
                                .name(FieldDescriptor.fetchAndSearch())
                                .directlyTaggedDevicesCount(FieldDescriptor.fetchAndSearch())
                                .build())
                        .build()));

        // A single dialog instance is reused for every Tag click. It is built with the zone as it
        // is now, and its filter hides tags already on that zone.
        TagZoneWindow tagZoneWindow = new TagZoneWindow(dravevanApi, dravevanUser, zone);
        // The lambda parameter shadows the zone field, so the next line stores a copy of the
        // dialog's returned zone, while the listener receives the uncopied instance.
        tagZoneWindow.setTagAppliedListener((zone, tag) -> {

            this.zone = zone.copy();

            // Refresh first so the newly added tag appears, then clear the previous selection.
            gridWidget.refreshRows();
            gridWidget.resetSelectionModel();

            if (Objects.nonNull(zoneUpdateListener)) {
                zoneUpdateListener.onUpdate(zone);
            }
        });

        // Closing the management window also closes the picker dialog, so the dialog is not left
        // open on its own.
        window.addCloseListener((Window.CloseListener & Serializable) e -> tagZoneWindow.close());

        // The raw ValueProvider hands the item over as Object, hence the cast; the intersection
        // cast makes the lambda Serializable, like the other listeners here.
        gridWidget.getGrid().addColumn((ValueProvider & Serializable) item -> ((TagEntity) item).getName())
                .setId("name")
                .setCaption("Name");

        gridWidget.getGrid().addColumn((ValueProvider & Serializable) item -> ((TagEntity) item).getDirectlyTaggedDevicesCount())
                .setId("directlyTaggedDevicesCount")
                .setCaption("Devices");

        // Enablement is computed once from the role when build() runs; READ_ONLY users get a
        // disabled button.
        gridWidget.addHeaderComponent(new MButton("Tag")
                .withEnabled(!Role.READ_ONLY.equals(getRole()))
                .withListener((Button.ClickListener & Serializable) event -> tagZoneWindow.open()));

        // This button's enablement is tied to a MultiCondition that pairs a non-empty selection
        // with a non-read-only role.
        gridWidget.addHeaderComponent(
                new MButton("Un-tag").withListener((Button.ClickListener & Serializable) event -> {
                    try {
                        // Removes every selected tag in one call, and keeps the returned zone for
                        // later calls and for the listener.
                        zone = dravevanApi.getZoneService().removeTags(zone, gridWidget.getSelectedEntities(), dravevanUser);

                        gridWidget.refreshRows();
                        gridWidget.resetSelectionModel();

                        if (Objects.nonNull(zoneUpdateListener)) {
                            zoneUpdateListener.onUpdate(zone);
                        }
                    } catch (ServiceException e) {
                        // Prefers the cause's message and falls back to the exception's own
                        // message when there is no cause.
                        final String message;
                        if (e.getCause() != null) {
                            message = e.getCause().getMessage();
                        } else {
                            message = e.getMessage();
                        }

                        UiUtils.showSanitizedNotification("Warning", message, Notification.Type.WARNING_MESSAGE);
                    }
                }), new MultiCondition()
                        .add(DefinedConditions.SELECTION_POSITIVE)
                        .add((ComponentCondition) () -> !Role.READ_ONLY.equals(getRole())));

        // Multi-selection lets several tags be removed with one Un-tag click.
        gridWidget.addSearchField();
        gridWidget.withMultiSelectionModel();

        add(gridWidget);

        this.tagGrid = gridWidget;
    }

    /**
     * UI.getCurrent() only returns a UI on a thread handling a Vaadin request, so call this from
     * such a thread.
     */
    public void open() {
        UiUtils.showWindow(window, UI.getCurrent());
        window.focus();
    }

    @Override
    public void close() {
        window.close();
    }

    public void setZoneUpdateListener(final ZoneUpdateListener zoneUpdateListener) {
        this.zoneUpdateListener = zoneUpdateListener;
    }

    /**
     * Picker dialog that adds one tag to the zone. It holds a combo box of tags not yet on the
     * zone, a Cancel button, and a Confirm button that is enabled only while a tag is selected.
     */
    private static class TagZoneWindow extends FWindow {

        private static final long serialVersionUID = -8100450777385203540L;

        private final TagComboBox tagComboBox;
        private TagAppliedListener tagAppliedListener;

        public TagZoneWindow(@NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser, @NonNull ZoneEntity zone) {

            setResizable(false);
            withCaptionAsOneLine("Tag zone");

            final TagFilter tagFilter = TagFilter.builder()
                    .entityDescriptor(TagEntityDescriptor.builder()
                            .id(FieldDescriptor.fetch())
                            .name(FieldDescriptor.fetchAndSearch())
                            .build())
                    .build();

            // The exclusion is set on the built filter so the combo offers only tags not already
            // attached to this zone.
            tagFilter.setExclude(TagFilter.Exclude.builder()
                    .zoneExclusion(TagFilter.ZoneExclusion.builder()
                            .zone(zone)
                            .build())
                    .build());

            tagComboBox = new TagComboBox(dravevanApi, tagFilter, true).withWidthUndefined();
            // With no empty option and the first tag preselected, Confirm can be pressed right
            // away whenever any tag is available.
            tagComboBox.setEmptySelectionAllowed(false);
            tagComboBox.selectFirst();

            // Confirm starts disabled; the value-change listener further down enables it.
            final MButton confirm = new MButton("Confirm")
                    .withEnabled(false)
                    .withListener((Button.ClickListener & Serializable) event -> {
                        final Optional<TagEntity> optionalTag = tagComboBox.getSelectedItem();

                        // With no tag selected nothing happens, and the dialog stays open.
                        if (optionalTag.isPresent()) {

                            final TagEntity tag = optionalTag.get();
                            try {

                                // Uses the constructor's zone parameter; the updated zone returned
                                // here is what the listener receives.
                                ZoneEntity z = dravevanApi.getZoneService().addTag(zone, tag, dravevanUser);

                                if (Objects.nonNull(tagAppliedListener)) {
                                    tagAppliedListener.onTagApplied(z, tag);
                                }

                                // Reloads the options so the list follows the zone's new set of
                                // tags.
                                tagComboBox.refresh();

                            } catch (ServiceException e) {
                                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                            } finally {
                                // The dialog closes after a success and after a ServiceException
                                // alike.
                                close();
                            }
                        }
                    });

            // Confirm is enabled exactly while the combo holds a non-null value, including after
            // the clear and reselect in open().
            tagComboBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> confirm.setEnabled(Objects.nonNull(event.getValue())));

            setContent(new MVerticalLayout().add(tagComboBox, Alignment.MIDDLE_CENTER)
                    .add(new MHorizontalLayout()
                            .withUndefinedWidth()
                            .add(new MButton("Cancel").withListener((Button.ClickListener & Serializable) event -> close()))
                            .add(confirm), Alignment.MIDDLE_CENTER));
        }

        /**
         * Each opening resets the combo: clear it, reload the options, then select the first
         * entry, so the list reflects tags added or removed since the last opening. bringToFront
         * keeps the dialog above the management window.
         */
        public void open() {
            UiUtils.showWindow(this, UI.getCurrent());

            tagComboBox.clear();
            tagComboBox.refresh();
            tagComboBox.selectFirst();

            this.bringToFront();
        }

        public void setTagAppliedListener(final TagAppliedListener tagAppliedListener) {
            this.tagAppliedListener = tagAppliedListener;
        }

        @FunctionalInterface
        public interface TagAppliedListener {
            void onTagApplied(@NonNull ZoneEntity zone, @NonNull TagEntity tag);
        }
    }

    /**
     * Receives the updated zone after every successful add or remove.
     */
    @FunctionalInterface
    public interface ZoneUpdateListener {
        void onUpdate(@NonNull ZoneEntity zone);
    }
}

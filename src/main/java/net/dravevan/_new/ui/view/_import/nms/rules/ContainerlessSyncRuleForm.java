/*
 * Sync rule form for an importer type that ignores the rules defined in the application. It shows
 * an explanation naming the importer and asks only for the zone to sync devices into. The zone box
 * is bound to the rule's zone as a required field. Every value change on the binder is forwarded
 * to an optional ModificationListener so the surrounding view can react to edits.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.data.HasValue;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view._import.nms.ModificationListener;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.zone.ZoneComboBox;

import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class ContainerlessSyncRuleForm extends AbstractSyncRuleForm {

    private static final long serialVersionUID = 7898913150476971921L;

    private final ImporterType importerType;

    private ModificationListener modificationListener;
    private ZoneComboBox toZoneComboBox;

    public ContainerlessSyncRuleForm(@NonNull Role role, @NonNull ImporterType importerType, @NonNull DravevanApi dravevanApi) {
        super(role, dravevanApi);

        this.importerType = importerType;

        build();

        // The intersection cast makes the lambda serializable, as Vaadin components may be
        // serialized with the session.
        getBinder().addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> notifyModificationListener());
    }

    @Override
    public void build() {
        // Clearing first lets build run again without stacking a second copy of the layout.
        removeAllComponents();

        MCssLayout descriptionLayout = new MCssLayout()
                .add(new Span("The " + importerType + " importer does not utilize sync rules defined in " + ApplicationName.VALUE + "."))
                .add(new Br())
                .add(new Br())
                .add(new Span("Please define which devices to sync in " + importerType + ", by assigning a NMS License to the devices which you wish to sync."));

        this.toZoneComboBox = new ZoneComboBox(getDravevanApi(), DravevanUI.getCurrent().getDravevanUser());
        this.toZoneComboBox.setCaption("Please select Zone to sync devices into:");
        // Hides the empty choice in the dropdown. A null zone can still occur, for instance when
        // refreshZones clears an inaccessible one, and asRequired then reports it.
        this.toZoneComboBox.setEmptySelectionAllowed(false);
        this.toZoneComboBox.withFullWidth();

        // This binding is what the base class reads and writes through getModel, discard and
        // refreshZones.
        getBinder()
                .forField(toZoneComboBox)
                .asRequired("Zone is required")
                .bind(SyncRuleBean::getZone, SyncRuleBean::setZone);

        this.withFullWidth();
        this.withMargin(false);
        this.add(new MCssLayout()
                .withFullWidth()
                .add(descriptionLayout)
                .add(new MFormLayout()
                        .withFullWidth()
                        .withMargin(false)
                        .with(this.toZoneComboBox)
                )
        );

    }

    /**
     * Supplies the box that refreshZones in the base class reloads and checks.
     */
    @Override
    ZoneComboBox getZoneComboBox() {
        return this.toZoneComboBox;
    }

    /**
     * The listener is optional; without one, changes are tracked only by the binder.
     */
    private void notifyModificationListener() {
        if (modificationListener != null) {
            modificationListener.onModified();
        }
    }

    /**
     * Passing null detaches the current listener.
     */
    public void setModificationListener(final ModificationListener modificationListener) {
        this.modificationListener = modificationListener;
    }
}

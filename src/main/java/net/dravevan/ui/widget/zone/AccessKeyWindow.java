/*
 * Popup showing the access key from a zone's remote core data in a word-breaking label. The model
 * is stored as a copy, and only refresh() writes the label, so call refresh() after setModel to
 * display anything.
 */
package net.dravevan.ui.widget.zone;

import com.vaadin.ui.PopupView;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.ui.widget.HasModel;
import net.dravevan.ui.widget.Refreshable;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class AccessKeyWindow extends PopupView implements HasModel<ZoneEntity>, Refreshable {

    private static final long serialVersionUID = -1238779841851410100L;

    private final MLabel accessKey;
    private ZoneEntity zone;

    AccessKeyWindow(@NonNull ZoneEntity zone) {
        super("", new MVerticalLayout());
        this.accessKey = new MLabel().withStyleName("word-break-all");
        this.setModel(zone);

        getMainLayout().add(accessKey)
                .withStyleName("zone-access-key-window");
    }

    /**
     * Casts back the layout passed to the super constructor, which serves as the popup component.
     */
    private MVerticalLayout getMainLayout() {
        return (MVerticalLayout) getContent().getPopupComponent();
    }

    @Override
    public void setModel(@NonNull ZoneEntity zone) {
        final ZoneEntity copy = zone.copy();

        // Once a model is set it may only be replaced by an equal zone; this is checked only when
        // assertions are enabled.
        assert this.zone == null || Objects.equals(this.zone, copy);

        this.zone = copy;
    }

    @Override
    public ZoneEntity getModel() {
        return this.zone;
    }

    @Override
    public void refresh() {

        // Zones without remote core data leave the label unchanged.
        if (zone.getRemoteCoreData() != null) {
            accessKey.setValue(zone.getRemoteCoreData().getAccessKey());
        }
    }

    public void open() {
        setPopupVisible(true);
    }
}

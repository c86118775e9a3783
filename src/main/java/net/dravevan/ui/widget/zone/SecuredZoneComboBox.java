/*
 * Wraps a ZoneComboBox in a custom field that shows a fixed "no access" label instead of the combo
 * box whenever the zone provider reports zero zones. Both constructors build the inner combo box,
 * and init then builds the layout, matches it to accessRestricted and hooks the inner combo box's
 * size callback. When that callback receives a new count, it sets accessRestricted to whether the
 * count is zero, swaps the shown component and forwards the count to any listener set on this
 * field. Value reads, writes and value-change listeners go to the inner combo box, so this field
 * keeps no value of its own.
 */
package net.dravevan.ui.widget.zone;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.HasSizeChangeListener;
import net.dravevan.ui.widget.SizeChangeListener;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

@SuppressWarnings("AccessOverrideOnly")
public class SecuredZoneComboBox extends CustomField<ZoneEntity> implements HasSizeChangeListener {

    private static final long serialVersionUID = -2102024000758261398L;

    private final ZoneComboBox zoneComboBox;
    private final MLabel restrictionLabel;
    /**
     * True only after the inner provider last reported a size of zero; it starts false, so the
     * combo box is shown until a count arrives.
     */
    private boolean accessRestricted;
    private MCssLayout content;

    /**
     * Outer listener that receives every count the inner callback gets; it may be null, which the
     * callback checks.
     */
    public SizeChangeListener sizeChangeListener;

    public SecuredZoneComboBox(
        @NonNull DravevanApi dravevanApi,
        @NonNull DravevanUser dravevanUser
    ) {
        restrictionLabel = new MLabel()
            .withValue("You have no access to Zone settings");
        accessRestricted = false;
        zoneComboBox = new ZoneComboBox(dravevanApi, dravevanUser);
        init();
    }

    public SecuredZoneComboBox(
        @NonNull EntityProvider<ZoneEntity> entityProvider
    ) {
        restrictionLabel = new MLabel()
            .withValue("You have no access to Zone settings");
        accessRestricted = false;
        zoneComboBox = new ZoneComboBox(entityProvider);
        init();
    }

    public SecuredZoneComboBox withSizeChangeListener(SizeChangeListener listener) {
        setSizeChangeListener(listener);
        return this;
    }

    /**
     * buildLayout must run first because refreshLayout dereferences content, and the size callback
     * registered last also calls refreshLayout.
     */
    private void init() {
        buildLayout();
        refreshLayout();
        registerSizeChangeListener();
    }

    private void buildLayout() {
        content = new MCssLayout()
            .add(
                accessRestricted ? restrictionLabel : zoneComboBox
            )
            .withFullWidth();
    }

    private void refreshLayout() {
        // A component is swapped in only when it is absent, because getComponentIndex returns -1
        // for absent children. For example, a count of 0 makes the label's index -1, so content is
        // cleared and the label is added; a repeat call then finds the label at index 0 and
        // changes nothing.
        if (accessRestricted && content.getComponentIndex(restrictionLabel) < 0) {
            content.removeAllComponents();
            content.add(restrictionLabel);
        } else if (!accessRestricted && content.getComponentIndex(zoneComboBox) < 0) {
            content.removeAllComponents();
            content.add(zoneComboBox);
        }
    }

    private void registerSizeChangeListener() {
        zoneComboBox.setSizeChangeListener(size -> {
            // A count of zero counts as no access, and any positive count brings the combo box
            // back.
            this.accessRestricted = size == 0;
            refreshLayout();

            if (Objects.nonNull(sizeChangeListener)) {
                sizeChangeListener.onSize(size);
            }
        });
    }

    @Override
    protected Component initContent() {
        return content;
    }

    @Override
    public void setValue(ZoneEntity value) {
        // Going through super keeps Vaadin's AbstractField handling, which ends in doSetValue
        // below and so writes into the inner combo box.
        super.setValue(value);
    }

    @Override
    protected void doSetValue(ZoneEntity value) {
        zoneComboBox.setValue(value);
    }

    /**
     * The value is read from the inner combo box, even while the restriction label is displayed.
     */
    @Override
    public ZoneEntity getValue() {
        return zoneComboBox.getValue();
    }

    @Override
    public Registration addValueChangeListener(HasValue.ValueChangeListener<ZoneEntity> listener) {
        // Listeners attach to the inner combo box, so each event's source is that combo box rather
        // than this field.
        return zoneComboBox.addValueChangeListener(listener);
    }

    public SecuredZoneComboBox withTextInputAllowed(boolean nullAllowed) {
        setTextInputAllowed(nullAllowed);
        return this;
    }

    /**
     * The flag is passed unchanged to the inner combo box's text-input setting.
     */
    public void setTextInputAllowed(boolean nullAllowed) {
        zoneComboBox.setTextInputAllowed(nullAllowed);
    }

    public SecuredZoneComboBox withEmptySelectionAllowed(boolean emptySelectionAllowed) {
        setEmptySelectionAllowed(emptySelectionAllowed);
        return this;
    }

    public void setEmptySelectionAllowed(boolean emptySelectionAllowed) {
        zoneComboBox.setEmptySelectionAllowed(emptySelectionAllowed);
    }

    public SecuredZoneComboBox withFullWidth() {
        zoneComboBox.withFullWidth();
        return this;
    }

    public SecuredZoneComboBox withCaption(String caption) {
        zoneComboBox.withCaption(caption);
        // The caption is set on both components, so it stays visible whichever one is shown.
        restrictionLabel.setCaption(caption);
        return this;
    }

    public void refresh() {
        // Re-querying the inner provider can call its size() again and so can switch the
        // restriction state.
        zoneComboBox.getDataProvider().refreshAll();
    }

    @Override
    public void clear() {
        zoneComboBox.clear();
    }

    public void selectFirst() {
        zoneComboBox.selectFirst();
    }

    public void selectDefault() {
        zoneComboBox.selectDefault();
    }

    /**
     * selectDefault may only queue a deferred selection when no default is known yet, which leaves
     * the value null here. The first item is then selected at once, and the queued consumer can
     * later replace it with the default.
     */
    public void selectDefaultOrFirst() {
        zoneComboBox.selectDefault();

        if (zoneComboBox.getValue() == null) {
            selectFirst();
        }
    }

    public ZoneEntity getDefault() {
        return zoneComboBox.getDefault();
    }

    public DataProvider<ZoneEntity, ?> getDataProvider() {
        return zoneComboBox.getDataProvider();
    }

    @Override
    public void setSizeChangeListener(SizeChangeListener listener) {
        // Only the outer listener is stored; the inner combo box keeps the callback installed by
        // registerSizeChangeListener.
        this.sizeChangeListener = listener;
    }

}

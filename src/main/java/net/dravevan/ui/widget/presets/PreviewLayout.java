package net.dravevan.ui.widget.presets;

import com.vaadin.contextmenu.ContextMenu;
import com.vaadin.event.LayoutEvents;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.MenuBar;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.ui.widget.ConfirmDialogPopupV2;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Specific {@link Layout} that represents a preview of a preset.
 */
public abstract class PreviewLayout extends PresetLayout {

    private static final long serialVersionUID = -4161803370149997260L;

    /**
     * Opens the context menu that updateContextMenu attaches to it.
     */
    private final MButton contextMenuTriggerBtn = new MButton().withStyleName("icon-only").withIcon(VaadinIcons.ELLIPSIS_V);
    private final ConfirmDialogPopupV2 presetRemoveConfirmationDialog;

    private OpenPresetOp openPresetOp;
    private RemoveListener removeListener;
    private TabNameChangeListener tabNameChangeListener;

    private final Role role;
    private final Long presetId;
    private List<PreviewContextMenuItem> previewContextMenuItems;

    /**
     * Constructor.
     *
     * @param role     role with which user is currently authenticated
     * @param presetId the unique preset identifier
     */
    protected PreviewLayout(@NonNull Role role, @NonNull Long presetId) {
        this.role = role;
        this.presetId = presetId;

        withMargin(false);
        withSpacing(false);
        withStyleName("preset");

        // Built once per preview.
        presetRemoveConfirmationDialog = new ConfirmDialogPopupV2(ConfirmDialogPopupV2.Configuration.builder()
                .title("Deleting preset")
                .descriptionAsHtml("<p>Are you sure you want to delete this preset?</p>")
                .build());

        // This runs inside the constructor, so a subclass's setPresetRemovalHandler runs before
        // that subclass's own fields are initialised and must not depend on them.
        presetRemoveConfirmationDialog.setConfirmationListener(setPresetRemovalHandler());

        MCssLayout contextMenu = new MCssLayout()
                .withStyleName("context-menu-trigger")
                .add(presetRemoveConfirmationDialog)
                .add(contextMenuTriggerBtn);

        // Index 0 keeps the menu trigger first, ahead of content that subclass constructors add
        // afterwards.
        addComponent(contextMenu, 0);

        // A left click anywhere in the preview opens the preset and selects its tab. Clicks on a
        // Button child and other mouse buttons are ignored. The Serializable cast lets the
        // listener be stored with the session.
        addLayoutClickListener((LayoutEvents.LayoutClickListener & Serializable) event -> {
            // do not open preset if button in layout was clicked
            if (event.getChildComponent() instanceof Button || event.getClickedComponent() instanceof Button) {
                return;
            }
            if (event.getButton() != MouseEventDetails.MouseButton.LEFT) {
                return;
            }

            openPreset(true);
        });
    }

    /**
     * Fetch content for layout. If true is returned, method {@link #refresh()} will be called.
     *
     * @return true to refresh this layout, false otherwise
     */
    public abstract boolean fetch();

    /**
     * Refreshes content for layout.
     */
    public abstract void refresh();

    /**
     * Updates name of custom layout's tab.
     *
     * @param tabName tab name
     */
    protected void updateTabName(@NonNull String tabName) {
        // Throws NullPointerException unless setTabNameChangeListener was called first.
        tabNameChangeListener.onNameChange(tabName);
    }

    /**
     * Updates context menu.
     */
    void updateContextMenu() {
        ContextMenu contextMenu = new ContextMenu(contextMenuTriggerBtn, true);

        contextMenuTriggerBtn.addClickListener((Button.ClickListener & Serializable) event -> contextMenu.open(event.getClientX(), event.getClientY()));
        // With a null list, only the Delete item is shown. Custom items are disabled only for
        // READ_ONLY.
        if (previewContextMenuItems != null) {
            for (PreviewContextMenuItem previewContextMenuItem : previewContextMenuItems) {
                MenuBar.MenuItem menuItem = contextMenu.addItem(previewContextMenuItem.getCaptions(), (MenuBar.Command & Serializable) e -> previewContextMenuItem.getOperations().run());
                menuItem.setEnabled(role != Role.READ_ONLY);
            }
        }

        // Delete is always the last item. It opens the confirmation dialog instead of removing the
        // preset directly.
        MenuBar.MenuItem menuItem = contextMenu.addItem("Delete", (MenuBar.Command & Serializable) e -> presetRemoveConfirmationDialog.show());
        menuItem.setEnabled(role != Role.READ_ONLY);
    }

    /**
     * Defines behaviour triggered when remove button is pressed.
     *
     * @return preset removal dialog handler
     */
    protected abstract ConfirmDialogPopupV2.ConfirmationListener setPresetRemovalHandler();

    /**
     * Opens detailed layout of this custom preset.
     *
     * @param selectTab true if newly added tab should be selected, false otherwise
     */
    void openPreset(boolean selectTab) {
        // The operation must be set first, because a click before setOpenPresetOp throws
        // NullPointerException.
        openPresetOp.open(selectTab);
    }

    /**
     * Removes this preset.
     */
    protected void remove() {
        // Unlike DetailedLayout.remove, there is no null check here, so a remove listener is
        // required.
        removeListener.remove();
    }

    /**
     * @return trigger button for context menu
     */
    public MButton getContextMenuTriggerBtn() {
        return contextMenuTriggerBtn;
    }

    /**
     * @return preset removal confirmation dialog
     */
    public ConfirmDialogPopupV2 getPresetRemoveConfirmationDialog() {
        return presetRemoveConfirmationDialog;
    }

    /**
     * @return operation that open this {@link Preset}
     */
    public OpenPresetOp getOpenPresetOp() {
        return openPresetOp;
    }

    /**
     * @return listener that will be called when remove button is pressed in context menu
     */
    public RemoveListener getRemoveListener() {
        return removeListener;
    }

    /**
     * @return listener that will be called when tab name changes
     */
    public TabNameChangeListener getTabNameChangeListener() {
        return tabNameChangeListener;
    }

    /**
     * @return list of context menu items
     */
    public List<PreviewContextMenuItem> getPreviewContextMenuItems() {
        return previewContextMenuItems;
    }

    /**
     * Sets operation that opens this {@link Preset}.
     *
     * @param openPresetOp open preset operation
     */
    void setOpenPresetOp(final OpenPresetOp openPresetOp) {
        this.openPresetOp = openPresetOp;
    }

    /**
     * Sets listener that will be called when remove button is pressed in context menu.
     *
     * @param removeListener listener
     */
    void setRemoveListener(final RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Sets listener that will be called when tab name changes.
     *
     * @param tabNameChangeListener name change listener
     */
    void setTabNameChangeListener(final TabNameChangeListener tabNameChangeListener) {
        this.tabNameChangeListener = tabNameChangeListener;
    }

    /**
     * @return role with which user is currently authenticated
     */
    protected Role getRole() {
        return role;
    }

    /**
     * @return this preset's ID
     */
    protected Long getPresetId() {
        return presetId;
    }

    /**
     * Sets list of context menu items.
     *
     * @param previewContextMenuItems list of context menu items
     */
    protected void setPreviewContextMenuItems(final List<PreviewContextMenuItem> previewContextMenuItems) {
        this.previewContextMenuItems = previewContextMenuItems;
    }
}

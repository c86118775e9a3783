/*
 * Base for the clickable card that previews one preset on the home tab. The constructor puts a
 * trigger button and a delete confirmation dialog at the top of the layout, and a left click
 * anywhere except on a button opens the preset through the OpenPresetOp. updateContextMenu builds
 * the trigger's menu from the custom items plus Delete, which shows the dialog, and the subclass's
 * setPresetRemovalHandler supplies the dialog's confirmation listener. Removal, opening and
 * renaming the tab go to listeners set through package-private setters, and each must be set
 * before the matching call.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.contextmenu.ContextMenu;
import com.vaadin.event.LayoutEvents;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Button;
import com.vaadin.ui.MenuBar;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public abstract class AbstractPreviewLayout extends AbstractPresetLayout {

    private static final long serialVersionUID = -4161803370149997260L;

    private final MButton contextMenuTriggerBtn = new MButton()
            .withStyleName("icon-only")
            .withIcon(VaadinIcons.ELLIPSIS_V);

    private final ConfirmDialogPopupV3 presetRemoveConfirmationDialog;

    private ContextMenu contextMenu;

    private OpenPresetOp openPresetOp;

    private RemoveListener removeListener;

    private TabNameChangeListener tabNameChangeListener;

    private final Role role;

    private final Long presetId;

    /**
     * Context menu items shown in addition to the hardcoded Delete item
     */
    private List<PreviewContextMenuItem> previewContextMenuItems;

    protected AbstractPreviewLayout(@NonNull final Role role,
                                    @NonNull final Long presetId) {
        this.role = role;
        this.presetId = presetId;

        withMargin(false);
        withSpacing(false);
        withStyleName("preset");

        this.presetRemoveConfirmationDialog = new ConfirmDialogPopupV3(ConfirmDialogPopupV3.Configuration.builder()
                .title("Deleting preset")
                .descriptionLayout(new MCssLayout()
                        .add(new Paragraph("Are you sure you want to delete this preset?")))
                .build());

        // setPresetRemovalHandler runs inside this constructor, before any subclass field
        // initializers, so the listener it returns must not depend on those fields being set yet.
        this.presetRemoveConfirmationDialog.setConfirmationListener(setPresetRemovalHandler());

        // Context menu with removal confirmation
        addComponent(
                new MCssLayout()
                        .withStyleName("context-menu-trigger")
                        .add(presetRemoveConfirmationDialog)
                        .add(contextMenuTriggerBtn),
                0);

        // Clicks on the trigger button or on any other button are ignored so they do not also open
        // the preset, and only the left mouse button opens it.
        addLayoutClickListener((LayoutEvents.LayoutClickListener & Serializable) event -> {
            if (event.getClickedComponent() instanceof Button) {
                return;
            }

            if (event.getButton() != MouseEventDetails.MouseButton.LEFT) {
                return;
            }

            // Passing true asks the OpenPresetOp to select the preset's tab as well.
            openPreset(true);
        });
    }

    public abstract boolean fetch();

    public abstract void refresh();

    /**
     * The name goes to the TabNameChangeListener, which must be set first.
     */
    protected void updateTabName(@NonNull final String tabName) {
        tabNameChangeListener.onNameChange(tabName);
    }

    /**
     * Builds the menu from the items set at call time, so set them first. Custom items come before
     * Delete, and READ_ONLY or a false hasAccess disables them. The menu is created once and its
     * items are rebuilt on each call.
     */
    protected void updateContextMenu(final boolean hasAccess) {
        if (contextMenu == null) {
            // The click listener is added only along with the menu, so repeated calls do not stack
            // several listeners that each open it.
            contextMenu = new ContextMenu(contextMenuTriggerBtn, true);
            contextMenuTriggerBtn.addClickListener((Button.ClickListener & Serializable) event ->
                    contextMenu.open(event.getClientX(), event.getClientY()));
        }
        // Clearing first lets a later call, for example after access changes, rebuild the items
        // with new enabled states instead of appending duplicates.
        contextMenu.removeItems();

        if (previewContextMenuItems != null) {
            for (PreviewContextMenuItem previewContextMenuItem : previewContextMenuItems) {
                final MenuBar.MenuItem menuItem = contextMenu.addItem(previewContextMenuItem.getCaptions(),
                        (MenuBar.Command & Serializable) e -> previewContextMenuItem.getOperations().run());
                // With hasAccess false or the READ_ONLY role, every item, Delete included, stays
                // visible but disabled.
                menuItem.setEnabled(role != Role.READ_ONLY && hasAccess);
            }
        }
        final MenuBar.MenuItem menuItem = contextMenu.addItem("Delete",
                (MenuBar.Command & Serializable) e -> presetRemoveConfirmationDialog.show());
        menuItem.setEnabled(role != Role.READ_ONLY && hasAccess);
    }

    protected abstract ConfirmDialogPopupV3.ConfirmationListener setPresetRemovalHandler();

    /**
     * Requires an OpenPresetOp to be set; the click handler in the constructor calls this with
     * true.
     */
    void openPreset(final boolean selectTab) {
        openPresetOp.open(selectTab);
    }

    /**
     * Delegates to the RemoveListener installed by the package-private setter.
     */
    protected void remove() {
        removeListener.remove();
    }

    public MButton getContextMenuTriggerBtn() {
        return contextMenuTriggerBtn;
    }

    public ConfirmDialogPopupV3 getPresetRemoveConfirmationDialog() {
        return presetRemoveConfirmationDialog;
    }

    public OpenPresetOp getOpenPresetOp() {
        return openPresetOp;
    }

    public RemoveListener getRemoveListener() {
        return removeListener;
    }

    public TabNameChangeListener getTabNameChangeListener() {
        return tabNameChangeListener;
    }

    public List<PreviewContextMenuItem> getPreviewContextMenuItems() {
        return previewContextMenuItems;
    }

    void setOpenPresetOp(final OpenPresetOp openPresetOp) {
        this.openPresetOp = openPresetOp;
    }

    void setRemoveListener(final RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    void setTabNameChangeListener(final TabNameChangeListener tabNameChangeListener) {
        this.tabNameChangeListener = tabNameChangeListener;
    }

    protected Role getRole() {
        return role;
    }

    protected Long getPresetId() {
        return presetId;
    }

    protected void setPreviewContextMenuItems(final List<PreviewContextMenuItem> previewContextMenuItems) {
        this.previewContextMenuItems = previewContextMenuItems;
    }

}

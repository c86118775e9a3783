/*
 * Renders one sync rule as a tile: the source count and quoted source list on the left, the
 * destination zone and Edit and Delete buttons on the right. The row stores only the rule's uuid,
 * and both buttons report that uuid to whichever listener is registered, so the owner looks up and
 * edits the rule itself. refresh() redraws the text from a bean, and setReadOnly enables or
 * disables the buttons.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class SyncRuleRow extends MVerticalLayout {

    private static final long serialVersionUID = 3190743581929188059L;

    private DeleteListener deleteListener;
    private OpenEditFormListener openEditFormListener;
    /**
     * Assigned inside build(), which the constructor runs, so setReadOnly can rely on it.
     */
    private Component controlsLayout;

    private MCssLayout sourceObjectsLayout = new MCssLayout();
    private MCssLayout syncRuleFromLayout = new MCssLayout();
    private MCssLayout zoneDestinationLayout = new MCssLayout();

    /**
     * Fixed at construction; refresh() does not change it, so the buttons keep reporting this uuid
     * whatever bean is passed later.
     */
    @NonNull
    private final String syncRuleBeanUuid;

    SyncRuleRow(@NonNull SyncRuleBean syncRuleBean) {
        this.syncRuleBeanUuid = syncRuleBean.getUuid();

        build();

        refresh(syncRuleBean);
    }

    /**
     * Each layout is cleared before new text is added, so repeated calls replace rather than
     * append. Example: from {"a", "b"} shows "2 source object(s):" and "\"a\", \"b\""; a null set
     * shows "0 source objects" and "All devices will be imported".
     */
    void refresh(@NonNull SyncRuleBean syncRuleBean) {
        sourceObjectsLayout.removeAllComponents();
        sourceObjectsLayout.add(new Bold(
                syncRuleBean.getFrom() == null ? "0 source objects" : syncRuleBean.getFrom().size() + " source object(s):"));

        syncRuleFromLayout.removeAllComponents();
        syncRuleFromLayout.add(new Span(
                syncRuleBean.getFrom() == null ? "All devices will be imported" :
                        syncRuleBean.getFrom().stream().map(syncRule -> "\"" + syncRule + "\"").collect(Collectors.joining(", ")
                        )
        ));

        ZoneEntity zone = syncRuleBean.getZone();

        zoneDestinationLayout.removeAllComponents();
        // Dereferences the zone, so the bean must carry one, as the form's required zone binding
        // ensures; e.g. zone "Main" numbered 3 shows "Main (3)".
        zoneDestinationLayout.add(new Span(zone.getName() + " (" + zone.getNumber() + ")"));
    }

    @Override
    protected void setReadOnly(boolean readOnly) {
        controlsLayout.setEnabled(!readOnly);
    }

    private void build() {
        withMargin(false);
        withStyleName("sync-rule-row");

        add(new MCssLayout()
                .withFullWidth()
                .withResponsive(true)
                .withStyleName("container")
                .add(new MVerticalLayout()
                        .withMargin(false)
                        .withSpacing(false)
                        .withUndefinedWidth()
                        .withStyleName("tile", "left")
                        .add(sourceObjectsLayout
                                .withStyleName("white-space-break"))
                        .add(syncRuleFromLayout
                                .withStyleName("white-space-break"))
                )
                .add(new MVerticalLayout()
                        .withMargin(false)
                        .withSpacing(false)
                        .withUndefinedWidth()
                        .withStyleName("tile", "right")
                        .add(new Bold("Destination Zone:"))
                        .add(zoneDestinationLayout
                                .withStyleName("ellipsis-and-wrap"))

                        .add(controlsLayout = new MHorizontalLayout()
                                .withStyleName("controls")
                                .add(new MButton("Edit")
                                        .withListener(event -> openEditWindow(syncRuleBeanUuid)))
                                .add(new MButton("Delete")
                                        .withListener(event -> notifyDeleteListener(syncRuleBeanUuid))), Alignment.MIDDLE_RIGHT)
                )
        );
    }

    private void openEditWindow(String syncRuleBeanUuid) {
        // With no listener set, an Edit click is ignored.
        if (openEditFormListener != null) {
            openEditFormListener.openEdit(syncRuleBeanUuid);
        }
    }

    private void notifyDeleteListener(String syncRuleBeanUuid) {
        if (deleteListener != null) {
            deleteListener.onDelete(syncRuleBeanUuid);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // listeners
    //////////////////////////////////////////////////////////////////////

    void setDeleteListener(final DeleteListener deleteListener) {
        // Holds one listener; a later call replaces it.
        this.deleteListener = deleteListener;
    }

    void setOpenEditFormListener(final OpenEditFormListener openEditFormListener) {
        this.openEditFormListener = openEditFormListener;
    }

    @FunctionalInterface
    public interface OpenEditFormListener {
        void openEdit(@NonNull String syncRuleBeanUuid);
    }

    @FunctionalInterface
    public interface DeleteListener {
        void onDelete(@NonNull String syncRuleBeanUuid);
    }
}

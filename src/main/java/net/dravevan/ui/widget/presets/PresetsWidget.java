/*
 * Shows a set of saved entities ("presets") in one Vaadin tab sheet: a fixed home tab lists a
 * preview card per entity, and each entity can also be opened in a closable detail tab, with at
 * most one extra tab for creating a new entity. Callers first call build(), then feed entities in
 * through set/add/update/remove, and persistence goes back out through the create, update, remove
 * and clone callbacks passed to the constructor. The widget keeps its state in shared maps: entity
 * to lazily built layouts, plus a two-way tab/entity map. get() and load() save and restore which
 * detail tabs were open. The nested abstract layouts are what a concrete widget subclasses through
 * its LayoutsBuilder.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.contextmenu.ContextMenu;
import com.vaadin.event.LayoutEvents;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.MenuBar.MenuItem;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TabSheet.Tab;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.system.WidgetMetadataEntity;
import net.dravevan.ui.component.HasWidgetMetadata;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.NotificationWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Generic over the entity type; every tab's content is one of the nested AbstractTabLayout
 * subclasses, and the selection listener relies on that when it casts the selected component.
 */
@Slf4j
@Deprecated
@SuppressWarnings("unchecked")
public final class PresetsWidget<T extends AbstractEntity> extends AbstractWidget implements HasWidgetMetadata<PresetsWidgetMetadata> {

    @Serial
    private static final long serialVersionUID = 1245190410191782270L;

    /**
     * Class used only by the fallback new-entity provider, which instantiates it reflectively when
     * no custom provider is set.
     */
    private final Class<T> clazz;
    private final TabSheet tabSheet = new TabSheet();
    /**
     * One entry per entity that add() has accepted, keyed by the map's equality. The clone name
     * producer receives this same live map, so it always sees the current entity set.
     */
    private final Map<T, EntityLayouts> entityMapping = new HashMap<>();

    /**
     * These two maps together record which entity each open detail tab shows; mapTabAndEntity and
     * the unmap helpers keep them in step. The home and creation tabs never appear in them.
     */
    private final Map<TabSheet.Tab, T> tabToEntityMapping = new HashMap<>();
    private final Map<T, TabSheet.Tab> entityToTabMapping = new HashMap<>();

    private final LayoutsBuilder<T> layoutBuilder;

    /**
     * Stays null until build() runs, so add, remove and update(EntityExtension) all need build()
     * to have been called first.
     */
    private AbstractHomeLayout<T> homeLayout;

    private final CreateEntityOp<T> createEntityOp;
    private final UpdateEntityOp<T> updateEntityOp;
    private final RemoveEntityOp<T> removeEntityOp;
    private final EntityCloneOp<T> entityCloneOp;
    private final AddPresetOp addPresetOp;
    private final OpenPresetOp<T> openPresetOp;

    private final NewEntityProviderWrapper<T> newEntityProvider;
    private final TabNameProvider<T> tabNameProvider;
    private final NewEntityTabNameProvider newEntityTabNameProvider;
    private final EntityCopyProvider<T> entityCopyProvider;

    private WidgetMetadataEntity<PresetsWidgetMetadata> widgetMetadata;

    private final NewEntityCreation newEntityCreation = new NewEntityCreation();
    private final CloneNameProducer<T> cloneNameProducer;
    /**
     * Extensions whose isCommon() is true, keyed by their class so that a second extension of the
     * same class replaces the first; add() gives them to every entity added later.
     */
    private final Map<Class<?>, EntityExtension<T>> commonExtensions = new HashMap<>();
    /**
     * Handed by reference to each preview layout, so actions added after a preview exists still
     * show up the next time that preview rebuilds its menu.
     */
    private final Set<ContextMenuItem<T>> contextMenuItems = new HashSet<>();

    private final String widgetName;
    private final int maxPresetNameLength;

    /**
     * Layout of the tab selected last, kept so that its onTabLeft hook can run when the selection
     * moves away.
     */
    private AbstractTabLayout<T> currentTabContent;

    /**
     * Only stores the callbacks and wires the tab sheet; no components are added until build()
     * runs.
     */
    public PresetsWidget(
            String widgetName,
            Role role,
            Class<T> clazz,
            int maxPresetNameLength,
            LayoutsBuilder<T> layoutBuilder,
            CreateEntityOp<T> createEntityOp,
            UpdateEntityOp<T> updateEntityOp,
            RemoveEntityOp<T> removeEntityOp,
            EntityCloneOp<T> entityCloneOp,
            TabNameProvider<T> tabNameProvider,
            NewEntityTabNameProvider newEntityTabNameProvider,
            EntityCopyProvider<T> entityCopyProvider) {

        super(role);

        this.clazz = clazz;
        this.widgetName = widgetName;
        this.layoutBuilder = layoutBuilder;

        this.createEntityOp = createEntityOp;
        this.updateEntityOp = updateEntityOp;
        this.removeEntityOp = removeEntityOp;
        this.entityCloneOp = entityCloneOp;
        this.tabNameProvider = tabNameProvider;
        this.maxPresetNameLength = maxPresetNameLength;

        // The wrapper falls back to reflective instantiation of clazz until setNewEntityProvider
        // installs a custom provider.
        newEntityProvider = new NewEntityProviderWrapper<>(clazz);

        this.newEntityTabNameProvider = newEntityTabNameProvider;
        this.entityCopyProvider = entityCopyProvider;

        this.cloneNameProducer = new CloneNameProducer<>(maxPresetNameLength, entityMapping);

        // The cast to Serializable keeps the listener serializable along with the component, since
        // Vaadin may serialize the session.
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) this::onSelectedTabChange);
        // Runs when the user clicks a tab's close button. Tabs removed in code with
        // removeComponent skip it, so remove() and NewEntityCreation.finish() do their own
        // cleanup.
        tabSheet.setCloseHandler(((TabSheet.CloseHandler & Serializable) (tabsheet, tabContent) -> {
            Tab tab = tabsheet.getTab(tabContent);

            // The creation tab has no entry in the tab/entity maps, so it is recognised by its
            // content; once cleared, the next "Add preset" starts a fresh creation.
            if (newEntityCreation.isInProgress() && tabContent == newEntityCreation.creationLayout) {
                newEntityCreation.creationLayout.onTabClosed();
                newEntityCreation.clear();
            } else {
                // Any other closable tab is a detail tab opened through openPresetOp or load(), so
                // the entity lookup through the tab map is expected to succeed.
                entityMapping
                        .get(getEntity(tab))
                        .getDetailedLayout()
                        .onTabClosed();
            }

            // Dropped from the maps before removal so that get() no longer saves this tab; for the
            // creation tab the lookup simply finds no entity.
            unMapTabAndEntity(tab);
            tabsheet.removeComponent(tabContent);
        }));

        // ops

        openPresetOp = entity -> {
            // Shared by every preview and detail layout, so opening a preset from any of them ends
            // up here.
            EntityLayouts entityLayouts = entityMapping.get(entity);

            AbstractDetailedLayout<T> detailedLayout = entityLayouts.getDetailedLayout();

            // The detail layout is built the first time it is needed and reused afterwards, so
            // reopening a preset whose tab is already there only selects it rather than adding a
            // second tab.
            if (tabSheet.getTab(detailedLayout) == null) {
                Tab tab = tabSheet.addTab(detailedLayout, tabNameProvider.getName(entity));
                tab.setClosable(true);

                mapTabAndEntity(entity, tab);
            }

            // Selecting the tab fires onSelectedTabChange, which refreshes the layout's entity and
            // extensions.
            tabSheet.setSelectedTab(detailedLayout);
        };

        addPresetOp = () -> {
            // Only one creation tab can exist at a time; a second "Add preset" click goes back to
            // the pending one, so unsaved input in it is kept.
            if (newEntityCreation.isInProgress()) {
                newEntityCreation.continueCreation();
                return;
            }

            newEntityCreation.startCreation();
        };

    }

    /**
     * Runs on every tab selection change, including selections made in code by openPresetOp,
     * load() and the creation flow.
     */
    private void onSelectedTabChange(TabSheet.SelectedTabChangeEvent event) {
        if (Objects.nonNull(currentTabContent)) {
            currentTabContent.onTabLeft();
        }

        // The cast holds because home, detail and creation layouts are the only components ever
        // added as tabs.
        AbstractTabLayout<T> tabLayout = (AbstractTabLayout<T>) tabSheet.getSelectedTab();

        // Both flags are set first because doRefresh* only acts when its flag is set, so every
        // switch redraws the newly selected tab even when nothing was marked as stale.
        tabLayout.setEntityRefreshRequired(true);
        tabLayout.doRefreshEntity();

        tabLayout.setEntityExtensionsRefreshRequired(true);
        tabLayout.doRefreshEntityExtensions();

        currentTabContent = tabLayout;
        currentTabContent.onTabEntered();

        // getUI() is null while the widget is not attached. Open dialogs are closed on every tab
        // switch, but notification windows stay; a copy of the UI's windows is walked, since
        // closing one removes it from them.
        if (Objects.nonNull(getUI())) {
            new ArrayList<>(getUI().getWindows()).stream().filter(window -> !(window instanceof NotificationWindow)).forEach(Window::close);
        }
    }

    /**
     * Installs the provider used by startCreation() for new entities; it stays inside the wrapper
     * so that failures are logged and turned into null.
     */
    public void setNewEntityProvider(NewEntityProvider<T> newEntityProvider) {
        this.newEntityProvider.setCustomEntityProvider(newEntityProvider);
    }

    /**
     * Must run before any entities are added: it creates the home layout that add() and update()
     * write into. Home always becomes the first tab and cannot be closed.
     */
    @Override
    public void build() {
        // Clears earlier content so that calling build() again does not stack a second tab sheet.
        removeAllComponents();

        homeLayout = layoutBuilder.createHomeLayout();
        homeLayout.setRole(getRole());
        homeLayout.setAddPresetOp(addPresetOp);
        homeLayout.build();

        tabSheet.addTab(homeLayout, homeLayout.getName());

        tabSheet.setSizeFull();
        tabSheet.addStyleName(ValoTheme.TABSHEET_FRAMED);

        add(tabSheet);

        setSizeFull();
        withMargin(false);
        withStyleName("presets-widget");
    }

    /**
     * Adds entities one by one and skips ones already present; entities missing from the given set
     * are left in place, so this merges rather than replaces.
     */
    public void set(Set<T> entities) {
        if (entities != null) {
            entities.forEach(this::add);
        }
    }

    /**
     * Ignores null and entities already mapped, so adding twice does not create a second preview
     * card.
     */
    public void add(T entity) {
        if (entity != null && !entityMapping.containsKey(entity)) {
            EntityLayouts entityLayouts = new EntityLayouts(entity);
            entityMapping.put(entity, entityLayouts);

            // Gives the new entity every common extension registered so far without calling
            // accept(), which is run only in update(EntityExtension).
            commonExtensions.values().forEach(entityLayouts::addEntityExtension);

            // add to home layout
            homeLayout.addPreviewLayout(entityLayouts.getPreviewLayout());

            // The home tab is refreshed only while it is visible; otherwise the next switch to it
            // refreshes everything anyway.
            if (tabSheet.getSelectedTab() == homeLayout) {
                homeLayout.doRefreshEntity();
                homeLayout.doRefreshEntityExtensions();
            }
        }
    }

    /**
     * Removes the preview card and any open detail tab for the entity; unknown or null entities
     * are ignored.
     */
    public void remove(T entity) {
        if (entity != null && entityMapping.containsKey(entity)) {
            EntityLayouts entityLayouts = entityMapping.get(entity);

            homeLayout.removePreviewLayout(entityLayouts.getPreviewLayout());

            if (tabSheet.getSelectedTab() == homeLayout) {
                homeLayout.doRefreshEntity();
                homeLayout.doRefreshEntityExtensions();
            }

            // May be null when no detail tab was ever opened, in which case unmapping just removes
            // nothing.
            TabSheet.Tab tab = entityToTabMapping.get(entity);
            AbstractDetailedLayout<T> detailedLayout = entityMapping.get(entity).getDetailedLayout();

            // Removed in code, so the tab close handler and the layout's onTabClosed are not run
            // for this tab.
            tabSheet.removeComponent(detailedLayout);
            unMapTabAndEntity(entity, tab);

            // Removed last, because the steps above still read the layouts from this map.
            entityMapping.remove(entity);
        }
    }

    /**
     * Both lookups return early for null or unknown entities. The lookup uses map equality, so a
     * fresh instance that equals the stored key is enough, though the key object itself is not
     * replaced.
     */
    public void update(T entity) {
        if (entity == null) {
            return;
        }

        EntityLayouts entityLayouts = entityMapping.get(entity);

        if (entityLayouts == null) {
            return;
        }

        // Each existing layout gets its own copy and its refresh flag set, so whichever tab is
        // selected later redraws from the new state.
        entityLayouts.setEntity(entity);

        // Only the visible tab is redrawn now; other layouts wait for their flag to be acted on
        // when their tab is entered.
        if (homeLayout == tabSheet.getSelectedTab()) {
            entityLayouts.getPreviewLayout().doRefreshEntity();
            homeLayout.doRefreshEntity();
        } else if (tabSheet.getSelectedTab() == entityLayouts.getDetailedLayout()) {
            entityLayouts.getDetailedLayout().doRefreshEntity();
        }

        // update tab caption if needed
        entityToTabMapping.keySet().forEach(t -> {
            if (Objects.equals(t, entity)) {
                Tab tab = entityToTabMapping.get(t);
                tab.setCaption(tabNameProvider.getName(entity));
            }
        });
    }

    /**
     * Common extensions also go to the pending creation tab and to entities added later; any
     * extension is then given to every current entity whose accept() returns true.
     */
    public void update(EntityExtension<T> entityExtension) {
        if (entityExtension.isCommon()) {
            newEntityCreation.addEntityExtension(entityExtension);
            commonExtensions.put(entityExtension.getClass(), entityExtension);
        }

        for (T entity : entityMapping.keySet()) {
            if (entityExtension.accept(entity)) {
                EntityLayouts entityLayouts = entityMapping.get(entity);

                entityLayouts.addEntityExtension(entityExtension);

                // Only the visible detail tab redraws now; others were marked stale by
                // addEntityExtension.
                if (tabSheet.getSelectedTab() == entityLayouts.getDetailedLayout()) {
                    entityLayouts.getDetailedLayout().doRefreshEntityExtensions();
                }
            }
        }

        // Called on every update, since a preview's extensions may have changed; it does nothing
        // unless the home tab is showing its cards.
        homeLayout.doRefreshEntityExtensions();
    }

    private void mapTabAndEntity(T entity, Tab tab) {
        tabToEntityMapping.put(tab, entity);
        entityToTabMapping.put(entity, tab);
    }

    private void unMapTabAndEntity(T entity, Tab tab) {
        tabToEntityMapping.remove(tab);
        entityToTabMapping.remove(entity);
    }

    /**
     * Used by the close handler, which knows only the tab; the entity is read from the reverse map
     * before either entry is removed.
     */
    private void unMapTabAndEntity(Tab tab) {
        T entity = tabToEntityMapping.get(tab);

        tabToEntityMapping.remove(tab);
        entityToTabMapping.remove(entity);
    }

    private T getEntity(Tab tab) {
        return tabToEntityMapping.get(tab);
    }

    /**
     * Rebuilds the saved tab list on every call so it matches the tab sheet at that moment; the
     * metadata object is created once and reused.
     */
    @Override
    public WidgetMetadataEntity<PresetsWidgetMetadata> get() {
        if (widgetMetadata == null) {
            widgetMetadata = new WidgetMetadataEntity<>();
            widgetMetadata.setValue(new PresetsWidgetMetadata());
        }

        widgetMetadata.getValue()
                .getTabs()
                .clear();

        // Iterates the tab sheet's components in tab order; the home and creation tabs have no
        // mapped entity and are skipped.
        for (Component c : tabSheet) {
            TabSheet.Tab tab = tabSheet.getTab(c);
            T entity = getEntity(tab);
            // Entities without an id cannot be found again by load(), so they are not saved.
            if (entity != null && entity.getId() != null) {
                PresetsWidgetMetadata.Tab mTab = new PresetsWidgetMetadata.Tab();
                mTab.setFocused(tabSheet.getSelectedTab() == c);
                mTab.setId(entity.getId());
                // The position counts the home tab, so the first detail tab is saved as 1.
                mTab.setPosition(tabSheet.getTabPosition(tab));

                widgetMetadata.getValue().getTabs().add(mTab);
            }
        }

        return widgetMetadata;
    }

    /**
     * Restores detail tabs saved by get(). Entities are matched by id against entityMapping, so
     * this must follow set()/add(); saved tabs whose entity is absent are skipped.
     */
    @Override
    public void load(WidgetMetadataEntity<PresetsWidgetMetadata> widgetMetadata) {
        if (widgetMetadata == null) {
            return;
        }

        this.widgetMetadata = widgetMetadata;

        if (widgetMetadata.getValue() == null) {
            widgetMetadata.setValue(new PresetsWidgetMetadata());
        }

        // Nothing was saved, so the metadata value is kept but no tabs are opened.
        if (widgetMetadata.getValue().getTabs().isEmpty()) {
            return;
        }

        // Sorting by position lets each insert land in front of tabs that were saved further
        // right; sorting a copy leaves the stored list unchanged.
        List<PresetsWidgetMetadata.Tab> tabs = new ArrayList<>(widgetMetadata.getValue().getTabs());
        tabs.sort(Comparator.comparingInt(PresetsWidgetMetadata.Tab::getPosition));

        for (PresetsWidgetMetadata.Tab tab : tabs) {
            T foundEntity = null;
            for (T entity : entityMapping.keySet()) {
                // Compares ids with equals(), so every mapped entity is expected to have a
                // non-null id at this point.
                if (entity.getId().equals(tab.getId())) {
                    foundEntity = entity;
                    break;
                }
            }

            if (foundEntity != null) {
                EntityLayouts entityLayouts = entityMapping.get(foundEntity);
                AbstractDetailedLayout<T> detailedLayout = entityLayouts.getDetailedLayout();

                // Clamped to the current tab count so that a gap left by a skipped entry cannot
                // exceed the valid range; e.g. saved position 3 with only home and one detail tab
                // present inserts at 2.
                int position = Math.min(tabSheet.getComponentCount(), tab.getPosition());

                Tab t = tabSheet.addTab(detailedLayout, tabNameProvider.getName(foundEntity), null, position);
                t.setClosable(true);

                mapTabAndEntity(foundEntity, t);

                // Selecting the focused tab also runs the selection listener; the explicit refresh
                // calls that follow then find the flags already cleared.
                if (tab.isFocused()) {
                    tabSheet.setSelectedTab(t);
                    detailedLayout.doRefreshEntity();
                    detailedLayout.doRefreshEntityExtensions();
                }
            }
        }
    }

    @Override
    public String getWidgetName() {
        return this.widgetName;
    }

    @Override
    public Class<?> getWidgetClass() {
        return PresetsWidget.class;
    }

    @Override
    public Class<PresetsWidgetMetadata> getMetadataValueClass() {
        return PresetsWidgetMetadata.class;
    }

    /**
     * ContextMenuItem does not override equals, so two actions with the same name are both kept
     * and shown.
     */
    public void addContextMenuAction(String name, ContextMenuActionHandler<T> handler) {
        contextMenuItems.add(new ContextMenuItem<>(name, handler));
    }

    protected Class<T> getClazz() {
        return clazz;
    }

    protected int getMaxPresetNameLength() {
        return maxPresetNameLength;
    }

    /**
     * Supplies the four kinds of tab content; createDetailedLayout and createPreviewLayout are
     * called once per entity, createCreationLayout once per creation.
     */
    public interface LayoutsBuilder<T extends AbstractEntity> {

        AbstractCreationLayout<T> createCreationLayout();

        AbstractDetailedLayout<T> createDetailedLayout();

        AbstractPreviewLayout<T> createPreviewLayout();

        AbstractHomeLayout<T> createHomeLayout();
    }

    /**
     * Preview card shown on the home tab; EntityLayouts fills in its package-level fields and
     * entity copy before build().
     */
    public static abstract class AbstractPreviewLayout<T extends AbstractEntity> extends AbstractTabLayout<T> {

        @Serial
        private static final long serialVersionUID = -4161803370149997260L;

        @Getter
        @Setter(AccessLevel.PACKAGE)
        private Map<Class<?>, EntityExtension<T>> entityExtensions;

        /**
         * Set after build(), so updateContextMenu must run after that for custom actions to
         * appear.
         */
        @Getter
        @Setter(AccessLevel.PACKAGE)
        private Set<ContextMenuItem<T>> contextMenuItems;

        @Getter
        @Setter(AccessLevel.PACKAGE)
        private RemoveEntityOp<T> removeOp;

        @Getter
        @Setter(AccessLevel.PACKAGE)
        private CreateEntityOp<T> createOp;

        @Getter
        @Setter(AccessLevel.PROTECTED)
        private EntityCloneOp<T> entityCloneOp;

        @Getter
        @Setter(AccessLevel.PACKAGE)
        private CloneNameProducer<T> cloneNameProducer;

        /**
         * Menu button; its click opens the context menu at the pointer, and the layout click
         * listener ignores clicks on it.
         */
        @Getter
        private final MButton contextMenuTriggerBtn = new MButton().withStyleName(ValoTheme.BUTTON_ICON_ONLY).withIcon(VaadinIcons.ELLIPSIS_V);

        @Getter
        private final ConfirmDialogPopupV3 presetRemovalConfirmation = new ConfirmDialogPopupV3(ConfirmDialogPopupV3.Configuration.builder()
                .title("Deleting preset")
                .descriptionLayout(new MCssLayout().add(new Paragraph("Are you sure you want to delete this preset?")))
                .build());

        @Getter
        ContextMenu contextMenu = new ContextMenu(contextMenuTriggerBtn, true);

        @Getter
        private T entity;

        /**
         * Puts the menu button and the delete confirmation at index 0, ahead of whatever the
         * subclass adds in build().
         */
        protected AbstractPreviewLayout() {
            withMargin(false);
            withSpacing(false);

            withStyleName("preset");

            // Confirming deletion passes this card's entity copy to the remove callback and closes
            // the dialog; refreshing the widget is left to whoever calls remove().
            presetRemovalConfirmation.setConfirmationListener(() -> {
                remove(getEntity());
                presetRemovalConfirmation.close();
            });
            presetRemovalConfirmation.setDeclineListener(presetRemovalConfirmation::close);

            contextMenuTriggerBtn.addClickListener((Button.ClickListener & Serializable) event -> contextMenu.open(event.getClientX(), event.getClientY()));

            addComponent(new MCssLayout()
                    .withStyleName("context-menu-trigger")
                    .add(presetRemovalConfirmation)
                    .add(contextMenuTriggerBtn), 0);

            // only a left click outside of buttons opens the preset
            addLayoutClickListener((LayoutEvents.LayoutClickListener & Serializable) event -> {
                // Clicks on buttons, including the menu trigger, must not also open the preset.
                if (event.getChildComponent() instanceof Button) {
                    return;
                }

                if (event.getButton() != MouseEventDetails.MouseButton.LEFT) {
                    return;
                }

                openPreset();
            });
        }

        /**
         * Rebuilds the menu from scratch, so it can be called whenever access changes without
         * adding duplicate entries. Custom actions come first, then Clone and Delete.
         */
        protected void updateContextMenu(boolean hasAccess) {
            contextMenu.removeItems();

            if (Objects.nonNull(contextMenuItems)) {
                for (ContextMenuItem<T> item : contextMenuItems) {
                    MenuItem menuItem = contextMenu.addItem(
                            item.getName(),
                            (MenuBar.Command & Serializable) e -> item.getHandler().handle(getEntity())
                    );
                    // Each action is enabled only for roles other than READ_ONLY and when the
                    // caller grants access.
                    menuItem.setEnabled(getRole() != Role.READ_ONLY && hasAccess);
                }
            }

            // The clone's name comes from this card's current name made unique against every
            // preview name, e.g. "Foo" becomes "Foo (1)" when "Foo" exists.
            MenuItem menuItem = contextMenu.addItem("Clone", (MenuBar.Command & Serializable) e -> {
                String name = this.getCloneNameProducer().getCloneName(getName());
                entityCloneOp.clone(name, getEntity());
            });
            menuItem.setEnabled(getRole() != Role.READ_ONLY && hasAccess);

            menuItem = contextMenu.addItem("Delete", (MenuBar.Command & Serializable) e -> presetRemovalConfirmation.show());
            menuItem.setEnabled(getRole() != Role.READ_ONLY && hasAccess);
        }

        /**
         * Acts only when the flag is set, and clears it afterwards, so repeated calls without new
         * data do not redraw.
         */
        @Override
        protected void doRefreshEntity() {
            if (entityRefreshRequired) {
                refresh();

                entityRefreshRequired = false;
            }
        }

        @Override
        protected void doRefreshEntityExtensions() {
            if (entityExtensionsRefreshRequired) {
                refreshExtensions();

                entityExtensionsRefreshRequired = false;
            }
        }

        // concrete PreviewLayout must implement refresh
        @Override
        abstract public void refresh();

        /**
         * Opens this card's entity through the shared op, which adds or selects its detail tab.
         */
        void openPreset() {
            super.openPresetOp.open(entity);
        }

        void remove(T entity) {
            removeOp.remove(entity);
        }

        void setEntity(T entity) {
            this.entity = entity;
        }
    }

    /**
     * Content of an entity's detail tab; EntityLayouts sets every field before build() and keeps
     * the entity field holding a copy rather than the mapped instance.
     */
    public static abstract class AbstractDetailedLayout<T extends AbstractEntity> extends AbstractTabLayout<T> {

        @Serial
        private static final long serialVersionUID = 7622672787485028385L;

        @Getter
        @Setter(value = AccessLevel.PROTECTED)
        private T entity;

        /**
         * The same map instance as the entity's preview layout, so extensions added to the entity
         * are seen by both.
         */
        @Getter
        @Setter
        private Map<Class<?>, EntityExtension<T>> entityExtensions;

        @Getter
        @Setter
        private SaveEntityOp<T> saveOp;

        @Getter
        @Setter
        private RemoveEntityOp<T> removeOp;

        @Getter(AccessLevel.PUBLIC)
        @Setter
        private TabNameProvider<T> tabNameProvider;

        @Getter
        @Setter(AccessLevel.PACKAGE)
        private CloneNameProducer<T> cloneNameProducer;

        @Override
        protected void doRefreshEntity() {
            if (this.entityRefreshRequired) {
                refresh();

                this.entityRefreshRequired = false;
            }
        }

        @Override
        protected void doRefreshEntityExtensions() {
            if (this.entityExtensionsRefreshRequired) {
                refreshExtensions();

                this.entityExtensionsRefreshRequired = false;
            }
        }

        /**
         * The tab caption is computed from the layout's own copy of the entity.
         */
        @Override
        public String getName() {
            return tabNameProvider.getName(entity);
        }

        /**
         * Goes through SaveEntityOpImpl, which calls the update callback and renames the tab on
         * success; the boolean reports whether saving succeeded.
         */
        protected boolean save(T entity) {
            return saveOp.save(entity);
        }

        protected void remove(T entity) {
            removeOp.remove(entity);
        }
    }

    /**
     * Content of the single "new preset" tab, filled by NewEntityCreation.startCreation before
     * build().
     */
    public static abstract class AbstractCreationLayout<T extends AbstractEntity> extends AbstractTabLayout<T> {

        @Serial
        private static final long serialVersionUID = -6467108694791394899L;

        @Getter
        @Setter(AccessLevel.PROTECTED)
        private Map<Class<?>, EntityExtension<T>> entityExtensions;

        @Getter
        @Setter(AccessLevel.PROTECTED)
        private T entity;

        @Getter
        @Setter
        private SaveEntityOp<T> saveOp;

        @Getter(AccessLevel.PUBLIC)
        @Setter
        private NewEntityTabNameProvider tabNameProvider;

        @Getter
        @Setter
        private TabCloseRequestListener tabCloseRequestListener;

        @Override
        protected void doRefreshEntity() {
            if (this.entityRefreshRequired) {
                refresh();

                this.entityRefreshRequired = false;
            }
        }

        @Override
        protected void doRefreshEntityExtensions() {
            if (this.entityExtensionsRefreshRequired) {
                refreshExtensions();
                this.entityExtensionsRefreshRequired = false;
            }
        }

        protected boolean save(T entity) {
            return saveOp.save(entity);
        }

        @Override
        protected void onTabEntered() {
            super.onTabEntered();
        }

        @Override
        protected void onTabLeft() {
            super.onTabLeft();
        }

        /**
         * The name comes from a provider that takes no entity, so the caption stays fixed while
         * the form is edited.
         */
        @Override
        public String getName() {
            return tabNameProvider.getName();
        }

        /**
         * Lets the subclass close its own tab; the listener selects home, removes the tab and
         * clears the pending creation. With no listener set, nothing happens.
         */
        protected void close() {
            if (this.tabCloseRequestListener != null) {
                this.tabCloseRequestListener.onTabCloseRequested();
            }
        }

        @FunctionalInterface
        public interface TabCloseRequestListener {

            void onTabCloseRequested();
        }

    }

    /**
     * First tab of the widget: title, description, the add button and a container holding a
     * wrapper per preview card.
     */
    public static abstract class AbstractHomeLayout<T extends AbstractEntity> extends AbstractTabLayout<T> {

        @Serial
        private static final long serialVersionUID = -4078362355271185115L;

        /**
         * Maps each preview to the wrapper that holds it in the container, so removePreviewLayout
         * can find the wrapper to take out.
         */
        private final Map<AbstractPreviewLayout<T>, MCssLayout> mapping = new HashMap<>();

        /**
         * 0 means the empty-state view is shown, 1 means the card list; refresh() rebuilds the
         * layout only when switching between them.
         */
        private int displayMode = 0;

        private MCssLayout previewLayoutsContainer;
        private H1 titleLabel;
        private MCssLayout descriptionLayout;
        private Span presetCaptionLayout;
        private MButton addPresetBtn;

        @Setter
        private AddPresetOp addPresetOp;

        /**
         * Creates the shared components once; the two view methods only rearrange them. It starts
         * in the empty view, matching displayMode 0.
         */
        @Override
        public void build() {
            previewLayoutsContainer = new MCssLayout()
                    .withFullWidth()
                    .withResponsive(true)
                    .withStyleName("presets-container");

            titleLabel = new H1()
                    .withValue(getTitle())
                    .withStyleName("margin-left", "white-space-break");

            descriptionLayout = getDesc()
                    .withStyleName("margin-left", "white-space-break");

            presetCaptionLayout = new Span()
                    .withValue(getPresetsCaption())
                    .withStyleName("margin-left", "white-space-break");

            addPresetBtn = new MButton(getAddPresetButtonCaption())
                    .withStyleName("margin-left")
                    .withListener((Button.ClickListener & Serializable) event -> addPresetOp.add());
            // Adding is disabled for read-only and NONE roles; enableAddButton can change this
            // later.
            addPresetBtn.setEnabled(getRole() != Role.READ_ONLY && getRole() != Role.NONE);

            showNoPresets();
        }

        /**
         * Unlike the other layouts, home ignores the refresh flags and always refreshes, since
         * cards may come and go at any time.
         */
        @Override
        protected void doRefreshEntity() {
            this.refresh();
        }

        @Override
        protected void doRefreshEntityExtensions() {
            this.refreshExtensions();
        }

        @Override
        public void refresh() {
            // The view tracks whether the container holds any cards, e.g. deleting the last card
            // while in mode 1 returns to the empty view.
            if (this.displayMode == 1 && !havePreviewLayouts()) {
                showNoPresets();
                this.displayMode = 0;
            } else if (this.displayMode == 0 && havePreviewLayouts()) {
                showPresets();
                this.displayMode = 1;
            }

            // In the card view every preview's flag is forced and each is redrawn, so a home
            // refresh also refreshes all cards.
            if (this.displayMode == 1) {
                for (AbstractPreviewLayout<T> previewLayout : this.mapping.keySet()) {
                    previewLayout.setEntityRefreshRequired(true);
                    previewLayout.doRefreshEntity();
                }
            }
        }

        @Override
        public void refreshExtensions() {
            if (this.displayMode == 1) {
                for (AbstractPreviewLayout<T> previewLayout : this.mapping.keySet()) {
                    // Previews with no extensions are skipped; their flags stay as they are.
                    if (!previewLayout.getEntityExtensions().isEmpty()) {
                        previewLayout.setEntityExtensionsRefreshRequired(true);
                        previewLayout.doRefreshEntityExtensions();
                    }
                }
            }
        }

        /**
         * Counts wrappers in the container, which holds one per preview added and not yet removed.
         */
        private boolean havePreviewLayouts() {
            return this.previewLayoutsContainer.getComponentCount() > 0;
        }

        private void showNoPresets() {
            this.removeAllComponents();

            this.add(this.titleLabel);
            this.add(this.descriptionLayout);
            // Centred when alone; in the card view it moves to the right below the cards.
            this.add(this.addPresetBtn, Alignment.MIDDLE_CENTER);
        }

        private void showPresets() {
            this.removeAllComponents();

            this.add(this.titleLabel);
            this.add(this.presetCaptionLayout);
            this.add(this.previewLayoutsContainer);
            this.add(this.addPresetBtn, Alignment.MIDDLE_RIGHT);
        }

        /**
         * Needs build() to have created the container first. The card is wrapped so the
         * "preset-wrapper" style sits on its own element.
         */
        private void addPreviewLayout(AbstractPreviewLayout<T> previewLayout) {
            MCssLayout wrapper = new MCssLayout()
                    .add(previewLayout)
                    .withStyleName("preset-wrapper");

            this.previewLayoutsContainer.add(wrapper);

            this.mapping.put(previewLayout, wrapper);
        }

        /**
         * Looks up the wrapper first, since the container holds wrappers, not the preview itself.
         */
        void removePreviewLayout(AbstractPreviewLayout<T> previewLayout) {
            MCssLayout wrapper = this.mapping.get(previewLayout);

            this.previewLayoutsContainer.removeComponent(wrapper);

            this.mapping.remove(previewLayout);
        }

        public abstract String getTitle();

        public abstract MCssLayout getDesc();

        protected abstract String getPresetsCaption();

        protected String getAddPresetButtonCaption() {
            return "Add preset";
        }

        @Override
        public String getName() {
            return "Home";
        }

        /**
         * Lets a subclass override the role-based setting chosen in build().
         */
        protected void enableAddButton(boolean enable) {
            addPresetBtn.setEnabled(enable);
        }
    }

    /**
     * Common base of every tab's content: the lazy-refresh flags, the role, the shared open-preset
     * op and hooks the widget calls when tabs change.
     */
    public static abstract class AbstractTabLayout<T extends AbstractEntity> extends MVerticalLayout {

        @Serial
        private static final long serialVersionUID = -4058591442329087998L;

        @Setter(AccessLevel.PACKAGE)
        @Getter(AccessLevel.PUBLIC)
        private OpenPresetOp<T> openPresetOp;

        /**
         * Package-visible so that the sibling layouts' doRefresh* methods can read and clear it
         * directly; set to true whenever the entity or extensions change.
         */
        @Getter(AccessLevel.PUBLIC)
        @Setter(AccessLevel.PUBLIC)
        boolean entityRefreshRequired;

        @Getter(AccessLevel.PUBLIC)
        @Setter(AccessLevel.PUBLIC)
        boolean entityExtensionsRefreshRequired;

        @Getter(AccessLevel.PUBLIC)
        @Setter
        private Role role;

        {
            // Both start true so that the first doRefresh* call always draws the layout.
            entityRefreshRequired = true;
            entityExtensionsRefreshRequired = true;
        }

        /**
         * Called by the widget; subclasses are expected to call refresh() only when
         * entityRefreshRequired is set, and then clear it.
         */
        abstract protected void doRefreshEntity();

        abstract protected void doRefreshEntityExtensions();

        abstract public void refresh();

        abstract public void refreshExtensions();

        abstract public String getName();

        /**
         * Called once after the widget has set the layout's fields.
         */
        abstract public void build();

        /**
         * Called only from the user close handler, not when a tab is removed in code.
         */
        protected void onTabClosed() {
            // nothing
        }

        protected void onTabEntered() {
            // nothing
        }

        protected void onTabLeft() {
            // nothing
        }

        protected void openPreset(T entity) {
            openPresetOp.open(entity);
        }

    }

    /**
     * Holds one entity's layouts, built lazily and sharing one extension map. The stored entity is
     * the latest one passed in, and each layout receives its own copy of it.
     */
    private class EntityLayouts {

        /**
         * Passed by reference to both layouts, so an extension added here is seen by whichever
         * layout exists or is created later.
         */
        private final Map<Class<?>, EntityExtension<T>> entityExtensions = new HashMap<>();

        private T entity;

        private AbstractDetailedLayout<T> detailedLayout;

        private AbstractPreviewLayout<T> previewLayout;

        EntityLayouts(T entity) {
            this.entity = entity;
        }

        /**
         * Built on first use, e.g. when a preset is opened or restored; every later call returns
         * the same instance.
         */
        AbstractDetailedLayout<T> getDetailedLayout() {
            if (detailedLayout == null) {
                detailedLayout = PresetsWidget.this.layoutBuilder.createDetailedLayout();
                // The layout edits a copy, so unsaved changes never touch the instance held in
                // entityMapping.
                detailedLayout.setEntity(entityCopyProvider.getCopy(this.entity));
                detailedLayout.setRole(PresetsWidget.this.getRole());
                detailedLayout.setSaveOp(new SaveEntityOpImpl(detailedLayout, createEntityOp, updateEntityOp));
                detailedLayout.setRemoveOp(removeEntityOp);
                detailedLayout.setOpenPresetOp(openPresetOp);
                detailedLayout.setTabNameProvider(tabNameProvider);
                detailedLayout.setEntityExtensions(entityExtensions);
                detailedLayout.setCloneNameProducer(cloneNameProducer);

                detailedLayout.build();
            }

            return detailedLayout;
        }

        /**
         * Built when add() places the card on the home tab; later calls, including those from
         * CloneNameProducer, return the same instance.
         */
        AbstractPreviewLayout<T> getPreviewLayout() {
            if (previewLayout == null) {
                previewLayout = PresetsWidget.this.layoutBuilder.createPreviewLayout();
                previewLayout.setEntity(entityCopyProvider.getCopy(this.entity));
                previewLayout.setRole(PresetsWidget.this.getRole());
                previewLayout.setOpenPresetOp(openPresetOp);
                previewLayout.setRemoveOp(removeEntityOp);
                previewLayout.setCreateOp(createEntityOp);
                previewLayout.setEntityExtensions(entityExtensions);
                previewLayout.setCloneNameProducer(cloneNameProducer);
                previewLayout.setEntityCloneOp(entityCloneOp);

                previewLayout.build();
                // The widget's own set is passed, so actions registered after this point are also
                // visible to the card.
                previewLayout.setContextMenuItems(contextMenuItems);
            }

            return previewLayout;
        }

        /**
         * Replaces the entity and hands each built layout a fresh copy, marking it stale; layouts
         * not yet built pick up the new entity when first created.
         */
        public void setEntity(T entity) {
            this.entity = entity;

            if (detailedLayout != null) {
                detailedLayout.setEntity(entityCopyProvider.getCopy(entity));
                detailedLayout.setEntityRefreshRequired(true);
            }

            if (previewLayout != null) {
                previewLayout.setEntity(entityCopyProvider.getCopy(entity));
                previewLayout.setEntityRefreshRequired(true);
            }
        }

        /**
         * Keyed by class, so re-sending an extension of the same class replaces the old one; both
         * layouts are only marked stale and redraw on their next refresh.
         */
        void addEntityExtension(EntityExtension<T> entityExtension) {
            this.entityExtensions.put(entityExtension.getClass(), entityExtension);

            if (previewLayout != null) {
                previewLayout.setEntityExtensionsRefreshRequired(true);
            }

            if (detailedLayout != null) {
                detailedLayout.setEntityExtensionsRefreshRequired(true);
            }
        }
    }

    /**
     * State of the single in-progress creation: a non-null creationLayout means a creation tab
     * exists.
     */
    private class NewEntityCreation {

        /**
         * Common extensions are gathered here too, so each new creation layout starts with all of
         * them.
         */
        private final Map<Class<?>, EntityExtension<T>> entityExtensions = new HashMap<>();

        /**
         * Package-visible because the tab close handler compares it with the closed tab's content.
         */
        AbstractCreationLayout<T> creationLayout;

        private Tab tab;

        void addEntityExtension(EntityExtension<T> entityExtension) {
            this.entityExtensions.put(entityExtension.getClass(), entityExtension);

            if (Objects.nonNull(creationLayout)) {
                creationLayout.setEntityExtensionsRefreshRequired(true);
                creationLayout.doRefreshEntityExtensions();
            }
        }

        /**
         * Builds a new creation layout and adds it as a closable tab, then selects it, which runs
         * the selection listener's refresh.
         */
        void startCreation() {
            creationLayout = layoutBuilder.createCreationLayout();
            creationLayout.setRole(getRole());
            creationLayout.setEntityExtensions(entityExtensions);
            // May be null when the custom provider throws or reflective creation fails; the layout
            // receives whatever the wrapper returns.
            creationLayout.setEntity(newEntityProvider.getEntity());
            creationLayout.setTabNameProvider(newEntityTabNameProvider);
            creationLayout.setSaveOp(new SaveEntityOpImpl(creationLayout, createEntityOp, updateEntityOp));
            // Used by AbstractCreationLayout.close(); the tab is removed in code, so the close
            // handler does not run as well.
            creationLayout.setTabCloseRequestListener(() -> {
                this.finish();
                this.clear();
            });

            creationLayout.build();

            tab = tabSheet.addTab(creationLayout, creationLayout.getName());
            tab.setClosable(true);

            tabSheet.setSelectedTab(tab);
        }

        /**
         * Home is selected first so that removing the creation tab does not leave the tab sheet to
         * choose the next selection on its own.
         */
        void finish() {
            tabSheet.setSelectedTab(homeLayout);
            tabSheet.removeComponent(creationLayout);
        }

        /**
         * Must follow finish() or a tab close; after it, isInProgress() is false and the next add
         * starts a new creation.
         */
        void clear() {
            creationLayout = null;
            tab = null;
        }

        boolean isInProgress() {
            return Objects.nonNull(creationLayout);
        }

        void continueCreation() {
            tabSheet.setSelectedTab(tab);
        }
    }

    /**
     * Gives each layout its own copy of the entity, so what the layouts edit is separate from the
     * mapped instance.
     */
    @FunctionalInterface
    public interface EntityCopyProvider<T extends AbstractEntity> {

        T getCopy(T entity);
    }

    @FunctionalInterface
    private interface SaveEntityOp<T> {

        boolean save(T entity);
    }

    /**
     * Makes clone names unique against the names of all current preview cards, shortening with
     * "..." when the result would reach maxNameLength.
     */
    @AllArgsConstructor
    public static class CloneNameProducer<T extends AbstractEntity> {

        private final int maxNameLength;

        /**
         * The widget's live entity map, so each call sees the entities present at that time.
         */
        private final Map<T, PresetsWidget<T>.EntityLayouts> entityMapping;
        /**
         * Captures a trailing " (n)", optionally preceded by "...", so that cloning "Foo (2)"
         * numbers from "Foo" rather than producing "Foo (2) (1)".
         */
        private final Pattern pattern = Pattern.compile(".+((?:\\.\\.\\.)? \\(\\d+\\))$");

        /**
         * Names come from each card's getName(); a name not already used is returned unchanged.
         */
        public String getCloneName(String name) {
            Set<String> names = new HashSet<>(entityMapping.size());
            entityMapping.values().forEach(entityLayouts -> names.add(entityLayouts.getPreviewLayout().getName()));

            if (!names.contains(name)) {
                return name;
            }

            String workingName = name;

            Matcher matcher = pattern.matcher(workingName);
            if (matcher.matches()) {
                // Cuts off the captured suffix, e.g. "Foo (2)" loses " (2)" and leaves "Foo".
                workingName = workingName.substring(0, workingName.length() - matcher.group(1).length());
            }

            // Tries (1), (2) and so on, returning the first candidate not among the current names.
            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                String nth = String.format("(%d)", i);

                // Chooses the shortened form once the base name plus the number reaches the limit;
                // e.g. with limit 12, "Presetname" (10) plus "(1)" (3) is 13, giving "Pres" plus
                // "...(1)" = "Pres...(1)".
                if (maxNameLength <= (workingName.length() + nth.length())) {
                    String suffix = "..." + nth;
                    String nameCandidate = workingName.substring(0, workingName.length() - suffix.length()) + suffix;

                    if (!names.contains(nameCandidate)) {
                        return nameCandidate;
                    }
                } else {
                    // Below the limit, e.g. "Foo" with limit 10 gives "Foo (1)", since 3 + 3 is
                    // under 10.
                    String nameCandidate = workingName + " " + nth;

                    if (!names.contains(nameCandidate)) {
                        return nameCandidate;
                    }
                }
            }

            // Reached only if every number up to Integer.MAX_VALUE is taken.
            return name;
        }
    }

    @Getter
    @AllArgsConstructor
    private static class ContextMenuItem<T extends AbstractEntity> {

        private final String name;
        private final ContextMenuActionHandler<T> handler;
    }

    /**
     * Creates the entity for a new creation tab: a custom provider if one is set, otherwise
     * clazz's no-argument constructor. Failures are logged and give null.
     */
    private static class NewEntityProviderWrapper<T extends AbstractEntity> implements NewEntityProvider<T> {

        private static final Logger log = LoggerFactory.getLogger(NewEntityProviderWrapper.class);

        private final Class<T> clazz;

        @Setter
        private NewEntityProvider<T> customEntityProvider;

        @Override
        public T getEntity() {
            // A failing custom provider does not fall back to reflection; the result is null.
            if (customEntityProvider != null) {
                try {
                    return customEntityProvider.getEntity();
                } catch (Exception ex) {
                    log.error("[getEntity] Failed to get entity from custom entity provider. {}. {}", clazz.getName(), ex);
                    return null;
                }
            }

            try {
                return clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                log.error("[getEntity] Failed to create instance of {}. {}", clazz.getName(), e);
                return null;
            }
        }

        public NewEntityProviderWrapper(final Class<T> clazz) {
            this.clazz = clazz;
        }
    }

    /**
     * Save callback for detail and creation layouts: creation layouts go to the create op and end
     * the pending creation on success, others go to the update op.
     */
    private class SaveEntityOpImpl implements SaveEntityOp<T> {

        @Getter
        private final AbstractTabLayout<T> tabLayout;

        @Getter
        private final CreateEntityOp<T> createEntityOp;

        @Getter
        private final UpdateEntityOp<T> updateEntityOp;

        @Override
        public boolean save(T entity) {
            boolean saved;
            // Decided by the layout's type, not the entity, so a detail layout always updates and
            // a creation layout always creates.
            if (this.tabLayout instanceof AbstractCreationLayout) {
                saved = createEntityOp.create(entity);

                if (saved) {
                    newEntityCreation.finish();
                    newEntityCreation.clear();
                }
            } else {
                saved = updateEntityOp.update(entity);
            }

            // After a successful save, a detail tab mapped to an entity equal to the saved one
            // takes the layout's current name as its caption; the creation tab is not in the map
            // and is skipped.
            if (saved) {
                Tab tab = getTab(entity);

                if (Objects.nonNull(tab)) {
                    tab.setCaption(tabLayout.getName());
                }
            }

            return saved;
        }

        private Tab getTab(T entity) {
            return entityToTabMapping.get(entity);
        }

        public SaveEntityOpImpl(final AbstractTabLayout<T> tabLayout, final CreateEntityOp<T> createEntityOp, final UpdateEntityOp<T> updateEntityOp) {
            this.tabLayout = tabLayout;
            this.createEntityOp = createEntityOp;
            this.updateEntityOp = updateEntityOp;
        }
    }

    @FunctionalInterface
    public interface ContextMenuActionHandler<T> {

        void handle(T entity);
    }

    /**
     * Supplies the starting entity for each new creation tab; exceptions it throws are caught by
     * the wrapper.
     */
    @FunctionalInterface
    public interface NewEntityProvider<T extends AbstractEntity> {

        T getEntity();
    }

    @FunctionalInterface
    private interface OpenPresetOp<T extends AbstractEntity> {

        void open(T entity);
    }

    @FunctionalInterface
    public interface AddPresetOp {

        void add();
    }

    @FunctionalInterface
    public interface EntityCloneOp<T> {

        void clone(String name, T entity);
    }

    @FunctionalInterface
    public interface RemoveEntityOp<T> {

        void remove(T entity);
    }

    @FunctionalInterface
    public interface UpdateEntityOp<T> {

        boolean update(T entity);
    }

    @FunctionalInterface
    public interface CreateEntityOp<T> {

        boolean create(T entity);
    }

    /**
     * accept() decides per entity whether the extension applies; isCommon() also makes it apply to
     * the creation tab and to entities added later.
     */
    public interface EntityExtension<T> {

        boolean accept(@NonNull T entity);

        boolean isCommon();

    }

    /**
     * Gives a detail tab's caption for an entity; it is asked again when the entity is updated or
     * saved.
     */
    @FunctionalInterface
    public interface TabNameProvider<T extends AbstractEntity> {

        String getName(T entity);
    }

    @FunctionalInterface
    public interface NewEntityTabNameProvider {

        String getName();
    }
}

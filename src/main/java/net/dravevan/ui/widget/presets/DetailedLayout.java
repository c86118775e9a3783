package net.dravevan.ui.widget.presets;

import com.vaadin.shared.Registration;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Parent class for all layouts which will be added as tabs.
 */
public abstract class DetailedLayout extends PresetLayout implements TabCloseHandler {

    private static final long serialVersionUID = 7622672787485028385L;

    /**
     * Must be set before open() is called, because open() and closeTab() use it without a null
     * check.
     */
    private TabSheet tabSheet;

    private final Long presetId;
    private RemoveListener removeListener;

    private String tabName;
    private TabSheet.Tab tab;

    /**
     * Set on the first tab entry and never cleared, so build() runs at most once per instance,
     * even across close and reopen.
     */
    private boolean fullyBuilt;
    /**
     * True while this layout's tab is the selected one. The listener acts only when this flag and
     * the actual selection disagree, so it reacts to transitions alone.
     */
    private boolean tabSelected;
    private Registration selectedTabChangeListener;

    /**
     * Constructor with the specified information identifying the preset.
     *
     * @param presetId preset ID
     */
    public DetailedLayout(@NonNull Long presetId) {
        this.presetId = presetId;
    }

    /**
     * Set full build flag to true.
     */
    void makeFullyBuilt() {
        fullyBuilt = true;
    }

    /**
     * Fetch content for this layout. If true is returned, method {@link #refresh()} will be called.
     *
     * @return true to refresh this layout, false otherwise
     */
    public abstract boolean fetch();

    /**
     * Refreshes content for this layout.
     */
    public abstract void refresh();

    /**
     * Called when this layout's tab was entered.
     */
    public void onTabEntered() {
        if (!isFullyBuilt()) {
            build();
            makeFullyBuilt();
        }
    }

    /**
     * Called when this layout's tab was left.
     */
    public void onTabLeft() {
        //override this method if needed
    }

    /**
     * Removes this preset.
     */
    protected void remove() {
        // Does nothing when no listener is set.
        if (removeListener != null) {
            removeListener.remove();
        }
    }

    /**
     * Open this layout as tab.
     *
     * @param selectTab select created tab
     */
    void open(boolean selectTab) {
        // A tab and its selection listener are created only once per open/close cycle. Calling
        // open again while the tab exists only selects it.
        if (tab == null) {
            this.tab = tabSheet.addTab(this, this.tabName);
            tab.setClosable(true);
            // Receives every selection change in the sheet. On leaving it calls onTabLeft. On
            // entering it calls onTabEntered, which builds on first use, then fetch, then refresh
            // only if fetch returned true. The Serializable cast lets the listener be stored with
            // the session.
            selectedTabChangeListener = tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
                if (tabSelected && tab != tabSheet.getTab(tabSheet.getSelectedTab())) {
                    onTabLeft();
                    tabSelected = false;
                } else {
                    if (!tabSelected && tab == tabSheet.getTab(tabSheet.getSelectedTab())) {
                        onTabEntered();
                        tabSelected = true;
                        if (fetch()) {
                            refresh();
                        }
                    }
                }
            });
            // The sheet may have selected the new tab while adding it, before the listener existed.
            if (!tabSelected && tab == tabSheet.getTab(tabSheet.getSelectedTab())) {
                onTabEntered();
                tabSelected = true;
                if (fetch()) {
                    refresh();
                }
            }
        }

        if (selectTab) {
            // Selecting the tab fires the listener above, which performs the entry steps. If the
            // tab is already selected, nothing is fired.
            if (!tabSelected) {
                tabSheet.setSelectedTab(tab);
            }
        }
    }

    /**
     * Updates name of this layout's tab.
     *
     * @param tabName new name
     */
    protected void updateTabName(@NonNull String tabName) {
        // StringUtils.equals accepts nulls. Before the tab exists, the name is only stored and
        // becomes the caption when open() creates the tab.
        if (!StringUtils.equals(this.tabName, tabName)) {
            this.tabName = tabName;
            if (tab != null) {
                tab.setCaption(tabName);
            }
        }
    }

    @Override
    public void onTabClosed(@NonNull TabSheet.Tab tab) {
        // Called for any tab, so only this layout's own tab is handled. A selected tab gets
        // onTabLeft before the listener is removed. Clearing the tab lets a later open() create a
        // fresh one.
        if (this.tab == tab) {
            if (isTabSelected()) {
                onTabLeft();
                tabSelected = false;
            }

            selectedTabChangeListener.remove();
            this.tab = null;
        }
    }

    /**
     * Closes tab.
     */
    void closeTab() {
        // Does nothing if the tab is not open.
        if (this.tab != null) {
            tabSheet.removeTab(this.tab);
        }
    }

    /**
     * @return listener that will be called when remove button was pressed in preview layout
     */
    public RemoveListener getRemoveListener() {
        return removeListener;
    }

    /**
     * @return name of this layout's tab
     */
    public String getTabName() {
        return tabName;
    }

    /**
     * @return this layout's tab
     */
    public TabSheet.Tab getTab() {
        return tab;
    }

    /**
     * @return true if this layout is fully built, false otherwise
     */
    public boolean isFullyBuilt() {
        return fullyBuilt;
    }

    /**
     * @return true if this layout's tab is selected, false otherwise
     */
    public boolean isTabSelected() {
        return tabSelected;
    }

    /**
     * @return registration for listener for selected tab change
     */
    public Registration getSelectedTabChangeListener() {
        return selectedTabChangeListener;
    }

    /**
     * Sets tab sheet.
     *
     * @param tabSheet tab sheet
     */
    public void setTabSheet(final TabSheet tabSheet) {
        this.tabSheet = tabSheet;
    }

    /**
     * @return tab sheet
     */
    protected TabSheet getTabSheet() {
        return tabSheet;
    }

    /**
     * @return preset ID
     */
    protected Long getPresetId() {
        return presetId;
    }

    /**
     * Sets listener that will be called when remove button was pressed in preview layout.
     *
     * @param removeListener listener
     */
    public void setRemoveListener(final RemoveListener removeListener) {
        this.removeListener = removeListener;
    }
}

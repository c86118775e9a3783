/*
 * Base for the detailed tab of one preset, which adds itself to a tab sheet on open and builds its
 * content lazily. A selection listener registered in open calls onTabEntered, then fetch, then
 * refresh when fetch returns true, and calls onTabLeft when another tab is selected. onTabClosed
 * removes that listener and clears the tab, so a later open adds a fresh tab. setTabSheet must be
 * called before open.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.shared.Registration;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractDetailedLayout extends AbstractPresetLayout implements TabCloseHandler {

    private static final long serialVersionUID = 7622672787485028385L;

    private TabSheet tabSheet;

    private final Long presetId;

    private RemoveListener removeListener;

    private String tabName;

    private TabSheet.Tab tab;

    /**
     * Set by makeFullyBuilt after the first build and never reset, so reopening a closed tab does
     * not build the content again.
     */
    private boolean fullyBuilt;

    private boolean tabSelected;

    private Registration selectedTabChangeListener;

    public AbstractDetailedLayout(@NonNull final Long presetId) {
        this.presetId = presetId;
    }

    void makeFullyBuilt() {
        this.fullyBuilt = true;
    }

    public abstract boolean fetch();

    public abstract void refresh();

    /**
     * Triggered when the tab gets selected. The layout is built only on the first entry.
     */
    public void onTabEntered() {
        if (!isFullyBuilt()) {
            build();
            makeFullyBuilt();
        }

    }

    /**
     * Triggered when the tab gets deselected.
     */
    public void onTabLeft() {
        // no-op
    }

    protected void remove() {
        if (removeListener != null) {
            removeListener.remove();
        }
    }

    void open(final boolean selectTab) {
        if (tab == null) {
            tab = tabSheet.addTab(this, tabName);
            tab.setClosable(true);
            selectedTabChangeListener = tabSheet.addSelectedTabChangeListener(
                    (TabSheet.SelectedTabChangeListener & Serializable) event -> {
                        // The listener checks the sheet's current selection against this tab
                        // instead of trusting the event, and the tabSelected flag makes onTabLeft
                        // and onTabEntered fire only when the state actually changes.
                        if (tabSelected && tab != tabSheet.getTab(tabSheet.getSelectedTab())) {
                            // Is currently selected but is not selected based on the content of the event.
                            onTabLeft();
                            tabSelected = false;
                        } else if (!tabSelected && tab == tabSheet.getTab(tabSheet.getSelectedTab())) {
                            onTabEntered();
                            tabSelected = true;

                            if (fetch()) {
                                refresh();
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

        // If the tab was just added and the sheet already selected it, tabSelected is true here
        // and setSelectedTab is not called again.
        if (selectTab && !tabSelected) {
            tabSheet.setSelectedTab(tab);
        }
    }

    protected void updateTabName(@NonNull final String tabName) {
        // Only a changed name touches the caption, and only while the tab is open; otherwise the
        // stored name becomes the caption on the next open.
        if (!StringUtils.equals(this.tabName, tabName)) {
            this.tabName = tabName;

            if (tab != null) {
                tab.setCaption(tabName);
            }
        }
    }

    @Override
    public void onTabClosed(@NonNull final TabSheet.Tab tab) {
        // Tabs that belong to other layouts are ignored. onTabLeft runs before the listener is
        // removed and the tab field is cleared.
        if (this.tab == tab) {
            if (isTabSelected()) {
                onTabLeft();
                this.tabSelected = false;
            }

            selectedTabChangeListener.remove();
            this.tab = null;
        }
    }

    void closeTab() {
        if (tab != null) {
            final TabSheet.Tab closedTab = tab;
            // The tab is removed from the sheet before the cleanup runs, and the cleanup uses the
            // saved reference because onTabClosed nulls the field.
            tabSheet.removeTab(closedTab);
            onTabClosed(closedTab);
        }
    }

    public RemoveListener getRemoveListener() {
        return removeListener;
    }

    public String getTabName() {
        return tabName;
    }

    public TabSheet.Tab getTab() {
        return tab;
    }

    public boolean isFullyBuilt() {
        return fullyBuilt;
    }

    public boolean isTabSelected() {
        return tabSelected;
    }

    public Registration getSelectedTabChangeListener() {
        return selectedTabChangeListener;
    }

    public void setTabSheet(final TabSheet tabSheet) {
        this.tabSheet = tabSheet;
    }

    protected TabSheet getTabSheet() {
        return tabSheet;
    }

    protected Long getPresetId() {
        return presetId;
    }

    public void setRemoveListener(final RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

}

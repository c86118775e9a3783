/*
 * Keeps at most one preset-creation tab open in a TabSheet. Opening selects the existing tab if a
 * creation is in progress, or else builds a creation layout from the factory and adds it as a
 * closable, selected tab. The creationLayout field marks the in-progress state; closing that tab
 * or finishing the creation clears it. The three setters must run before openCreation.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;

final class NewPresetCreation implements Serializable, TabCloseHandler {

    private static final long serialVersionUID = 3478822495129914216L;

    private TabSheet tabSheet;
    private LayoutsFactory<?> layoutsFactory;
    private CreationFinishListener creationFinishListener;
    private AbstractCreationLayout creationLayout;
    private TabSheet.Tab tab;

    @Override
    public void onTabClosed(TabSheet.@NonNull Tab tab) {

        // Compared by identity, so only closing this object's own tab resets it.
        if (this.tab == tab && isInProgress()) {
            clear();
        }
    }

    void openCreation() {

        if (isInProgress()) {
            continueCreation();
        } else {
            startNewCreation();
        }
    }

    void clear() {

        this.creationLayout = null;
        this.tab = null;
    }

    private boolean isInProgress() {

        return Objects.nonNull(this.creationLayout);
    }

    private void continueCreation() {

        this.tabSheet.setSelectedTab(tab);
    }

    private void startNewCreation() {

        this.creationLayout = this.layoutsFactory.createCreationLayout();
        this.creationLayout.build();
        // On finish the tab is removed and the state cleared before the listener gets the preset
        // id, so the listener can start a new creation.
        this.creationLayout.setCreationFinishListener(presetId -> {
            this.tabSheet.removeComponent(this.creationLayout);
            clear();
            this.creationFinishListener.onFinished(presetId);
        });

        this.tab = tabSheet.addTab(this.creationLayout, this.creationLayout.getTabName());
        this.tab.setClosable(true);
        this.tabSheet.setSelectedTab(tab);
    }

    void setTabSheet(final TabSheet tabSheet) {
        this.tabSheet = tabSheet;
    }

    void setLayoutsFactory(final LayoutsFactory<?> layoutsFactory) {
        this.layoutsFactory = layoutsFactory;
    }

    void setCreationFinishListener(final CreationFinishListener creationFinishListener) {
        this.creationFinishListener = creationFinishListener;
    }
}

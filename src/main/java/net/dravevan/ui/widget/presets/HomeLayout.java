package net.dravevan.ui.widget.presets;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.NonNull;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Base home tab layout.
 */
public abstract class HomeLayout<T> extends Layout {

    private static final long serialVersionUID = -4078362355271185115L;

    /**
     * Links each preview to its wrapper so removal can find the wrapper. LinkedHashMap keeps
     * insertion order.
     */
    private final Map<PreviewLayout, MCssLayout> previewLayoutWrapperMapping = new LinkedHashMap<>();
    /**
     * One register per preset ID. An ID that is already present is ignored when added.
     */
    private final Map<Long, PresetLayoutsRegister<T>> presetLayoutsMapping = new LinkedHashMap<>();

    private final MCssLayout previewLayoutsContainer = new MCssLayout().withFullWidth().withResponsive(true).withStyleName("presets-container");
    private final NewPresetCreation newPresetCreation = new NewPresetCreation();

    private final Role role;

    private TabSheet tabSheet;
    private LayoutsFactory<T> layoutsFactory;

    /**
     * Constructor. Class must know which {@link Role} is authenticated.
     * On account of {@link Role#READ_ONLY}, some UI elements should not be available.
     *
     * @param role authenticated {@link Role}
     */
    protected HomeLayout(@NonNull Role role) {
        this.role = role;
        // Switches to the home tab before adding the new preset. tabSheet must already be set when
        // creation finishes.
        newPresetCreation.setCreationFinishListener(presetId -> {
            tabSheet.setSelectedTab(this);
            addPreset(presetId);
        });
    }

    @Override
    public void build() {
        // The choice depends on whether the container already holds preview wrappers.
        if (havePreviewLayouts()) {
            showPresets();
        } else {
            showNoPresets();
        }
    }

    /**
     * @return title
     */
    public abstract String getTitle();

    /**
     * @return description
     */
    public abstract String getDesc();

    /**
     * @return caption of label displayed above available presets
     */
    protected abstract String getPresetsCaption();

    /**
     * @return caption for the button that adds new presets
     */
    protected String getAddPresetButtonCaption() {
        return "Add preset";
    }

    /**
     * Name for the tab with this layout.
     *
     * @return tab name
     */
    protected String getTabName() {
        return "Home";
    }

    /**
     * Sets tab sheet.
     *
     * @param tabSheet tab sheet
     */
    void setTabSheet(@NonNull TabSheet tabSheet) {
        this.tabSheet = tabSheet;
        this.newPresetCreation.setTabSheet(tabSheet);
    }

    /**
     * Sets layouts factory which will by used to generate UI layouts.
     *
     * @param layoutsFactory layouts factory
     */
    void setLayoutsFactory(@NonNull LayoutsFactory<T> layoutsFactory) {
        this.layoutsFactory = layoutsFactory;
        this.newPresetCreation.setLayoutsFactory(layoutsFactory);
    }

    /**
     * Check if there are preview layouts.
     *
     * @return true if there are preview layouts, false otherwise
     */
    private boolean havePreviewLayouts() {
        return previewLayoutsContainer.getComponentCount() > 0;
    }

    /**
     * Shows layout when there are no available presets.
     */
    private void showNoPresets() {
        // Both views clear and rebuild every component. The add button is centred when there are
        // no presets and right-aligned when there are some.
        removeAllComponents();
        add(getTitleLabel());
        add(getDescriptionLayout());
        add(getAddPresetButton(), Alignment.MIDDLE_CENTER);
    }

    /**
     * Shows layout when there are available presets.
     */
    private void showPresets() {
        removeAllComponents();
        add(getTitleLabel());
        add(new MLabel().withUndefinedWidth().withContent(getPresetsCaption()).withStyleName("margin-left", "white-space-break"));
        add(previewLayoutsContainer);
        add(getAddPresetButton(), Alignment.MIDDLE_RIGHT);
    }

    /**
     * Adds {@link Preset}.
     *
     * @param presetId preset ID
     */
    protected void addPreset(@NonNull Long presetId) {
        addPreset(new InitialPreview<>(presetId));
    }

    /**
     * Adds {@link Preset}.
     *
     * @param pushPresetId preset ID
     */
    protected void addClonedPreset(@NonNull Long pushPresetId) {
        addClonedPreset(new InitialPreview<>(pushPresetId));
    }

    /**
     * Adds cloned {@link Preset}.
     *
     * @param initialPreview initial preview of new preset that should be added
     */
    private void addClonedPreset(@NonNull InitialPreview<T> initialPreview) {
        // On the first preset, switch from the empty view to the preset view, which re-adds the
        // shared container.
        if (presetLayoutsMapping.isEmpty()) {
            showPresets();
        }

        // A duplicate ID changes nothing and opens no tab.
        if (!presetLayoutsMapping.containsKey(initialPreview.getPresetId())) {
            // The callback captures the ID so that a removal started from the register ends in
            // removePreset.
            PresetLayoutsRegister<T> presetLayoutsRegister = new PresetLayoutsRegister<>(tabSheet, layoutsFactory, () -> removePreset(initialPreview.getPresetId()), initialPreview);
            // Wrap each previewLayout into new MCssLayout
            MCssLayout wrapper = new MCssLayout().add(presetLayoutsRegister.getPreviewLayout()).withStyleName("preset-wrapper");
            previewLayoutsContainer.add(wrapper);
            previewLayoutWrapperMapping.put(presetLayoutsRegister.getPreviewLayout(), wrapper);

            presetLayoutsMapping.put(initialPreview.getPresetId(), presetLayoutsRegister);
            // Unlike addPreset, a cloned preset opens its detailed layout at once and selects its
            // tab.
            presetLayoutsRegister.getDetailedLayout(true).open(true);
        }
    }

    /**
     * Adds {@link Preset}.
     *
     * @param initialPreview initial preview of new preset that should be added
     */
    protected void addPreset(@NonNull InitialPreview<T> initialPreview) {
        if (presetLayoutsMapping.isEmpty()) {
            showPresets();
        }

        if (!presetLayoutsMapping.containsKey(initialPreview.getPresetId())) {
            // The callback captures the ID so that a removal started from the register ends in
            // removePreset.
            PresetLayoutsRegister<T> presetLayoutsRegister = new PresetLayoutsRegister<>(tabSheet, layoutsFactory, () -> removePreset(initialPreview.getPresetId()), initialPreview);
            // Wrap each previewLayout into new MCssLayout
            MCssLayout wrapper = new MCssLayout().add(presetLayoutsRegister.getPreviewLayout()).withStyleName("preset-wrapper");
            previewLayoutsContainer.add(wrapper);
            previewLayoutWrapperMapping.put(presetLayoutsRegister.getPreviewLayout(), wrapper);
            presetLayoutsMapping.put(initialPreview.getPresetId(), presetLayoutsRegister);
        }
    }

    /**
     * Removes {@link Preset}.
     *
     * @param presetId ID of the preset that should be removed
     */
    protected void removePreset(@NonNull Long presetId) {
        PresetLayoutsRegister<T> presetLayoutsRegister = presetLayoutsMapping.get(presetId);
        if (presetLayoutsRegister != null) {
            // The tab is closed only when a detailed layout already exists, so removal does not
            // create one just to close it.
            if (presetLayoutsRegister.hasDetailedLayoutInitialized()) {
                presetLayoutsRegister.getDetailedLayout(false).closeTab();
            }
            // The wrapper is looked up before its mapping entry is removed.
            MCssLayout wrapper = previewLayoutWrapperMapping.get(presetLayoutsRegister.getPreviewLayout());
            previewLayoutsContainer.removeComponent(wrapper);
            previewLayoutWrapperMapping.remove(presetLayoutsRegister.getPreviewLayout());

            presetLayoutsMapping.remove(presetId);

            // Removing the last preset switches back to the empty view.
            if (presetLayoutsMapping.isEmpty()) {
                showNoPresets();
            }
        }
    }

    /**
     * @return title label
     */
    private MLabel getTitleLabel() {
        // The title is rendered as HTML.
        return new MLabel().withUndefinedWidth().withContent(getTitle()).withStyleName("margin-left", "white-space-break").withContentMode(ContentMode.HTML);
    }

    /**
     * @return description label
     */
    private MLabel getDescriptionLayout() {
        return new MLabel().withUndefinedWidth().withContent(getDesc()).withStyleName("margin-left", "white-space-break").withContentMode(ContentMode.HTML);
    }

    /**
     * @return button for adding presets
     */
    private MButton getAddPresetButton() {
        // A new button is built for each view rebuild. It is disabled for READ_ONLY and NONE
        // roles.
        return new MButton()
                .withCaption(getAddPresetButtonCaption())
                .withStyleName("margin-left")
                .withListener((Button.ClickListener & Serializable) event -> newPresetCreation.openCreation())
                .withEnabled(role != Role.READ_ONLY && role != Role.NONE);
    }

    /**
     * @return registers for currently available presets
     */
    public Map<Long, PresetLayoutsRegister<T>> getPresetLayoutsMapping() {
        // Returns the live map rather than a copy.
        return presetLayoutsMapping;
    }

    /**
     * @return helper for creating new presets
     */
    public NewPresetCreation getNewPresetCreation() {
        return newPresetCreation;
    }
}

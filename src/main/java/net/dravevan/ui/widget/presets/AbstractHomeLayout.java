/*
 * Base for the home tab that lists preset previews. Each preset id maps to a PresetLayoutsRegister
 * that owns that preset's preview and detailed layouts, and each preview sits in a wrapper inside
 * a shared container. build and the add and remove methods switch between an empty state (title,
 * description, centered add button) and a list state (title, caption, container, right-aligned add
 * button). The add button opens a NewPresetCreation whose finish listener selects this tab and
 * adds the new preset. setTabSheet and setLayoutsFactory also pass their values to that creation
 * helper and must run before presets are added, because each register captures them when it is
 * built.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan.common.ui.components.html.h1.H1;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public abstract class AbstractHomeLayout<T> extends AbstractLayout {

    private static final long serialVersionUID = -4078362355271185115L;

    /**
     * Insertion-ordered, so removePreset can find the wrapper to take out of the container for a
     * given preview.
     */
    private final Map<AbstractPreviewLayout, MCssLayout> previewLayoutWrapperMapping = new LinkedHashMap<>();

    /**
     * Keyed by preset id, so adding an id that is already present adds no second preview.
     */
    private final Map<Long, PresetLayoutsRegister<T>> presetLayoutsMapping = new LinkedHashMap<>();

    private final MCssLayout previewLayoutsContainer = new MCssLayout()
            .withFullWidth()
            .withResponsive(true)
            .withStyleName("presets-container");

    private final NewPresetCreation newPresetCreation = new NewPresetCreation();

    private final Role role;

    private TabSheet tabSheet;

    private LayoutsFactory<T> layoutsFactory;

    protected AbstractHomeLayout(@NonNull final Role role) {
        this.role = role;

        // Runs once creation finishes: it selects this home tab first, then adds the preset, which
        // switches to the list state if none were shown before.
        newPresetCreation.setCreationFinishListener(presetId -> {
            tabSheet.setSelectedTab(this);
            addPreset(presetId);
        });
    }

    @Override
    public void build() {
        // The state is chosen from the container's child count, so presets added before build
        // still produce the list state.
        if (havePreviewLayouts()) {
            showPresets();
        } else {
            showNoPresets();
        }
    }

    public abstract String getTitle();

    public abstract MCssLayout getDescLayout();

    protected abstract String getPresetsCaption();

    protected String getAddPresetButtonCaption() {
        return "Add preset";
    }

    protected String getTabName() {
        return "Home";
    }

    void setTabSheet(@NonNull final TabSheet tabSheet) {
        this.tabSheet = tabSheet;
        newPresetCreation.setTabSheet(tabSheet);
    }

    void setLayoutsFactory(@NonNull final LayoutsFactory<T> layoutsFactory) {
        this.layoutsFactory = layoutsFactory;
        newPresetCreation.setLayoutsFactory(layoutsFactory);
    }

    private boolean havePreviewLayouts() {
        return previewLayoutsContainer.getComponentCount() > 0;
    }

    private void showNoPresets() {
        // Both show methods clear the layout and rebuild it from scratch, so they can be called
        // again to switch states.
        removeAllComponents();

        add(getTitleLabel());
        add(getDescriptionLayout().withUndefinedWidth()
                .withStyleName("margin-left", "white-space-break"));
        add(getAddPresetButton(), Alignment.MIDDLE_CENTER);
    }

    private void showPresets() {
        removeAllComponents();

        add(getTitleLabel());
        add(new MLabel().withUndefinedWidth()
                .withContent(getPresetsCaption())
                .withStyleName("margin-left", "white-space-break"));
        add(previewLayoutsContainer);

        add(getAddPresetButton(), Alignment.MIDDLE_RIGHT);
    }

    protected void addPreset(@NonNull final Long presetId) {
        addPreset(new InitialPreview<>(presetId));
    }

    protected void addClonedPreset(@NonNull final Long pushPresetId) {
        addClonedPreset(new InitialPreview<>(pushPresetId));
    }

    /**
     * Like addPreset, but for a new id it also asks the register for its detailed layout with true
     * and opens that tab selected.
     */
    private void addClonedPreset(@NonNull final InitialPreview<T> initialPreview) {
        if (presetLayoutsMapping.isEmpty()) {
            showPresets();
        }

        if (!presetLayoutsMapping.containsKey(initialPreview.getPresetId())) {
            // The register receives a callback that calls removePreset with this preset's id.
            final PresetLayoutsRegister<T> presetLayoutsRegister = new PresetLayoutsRegister<>(tabSheet,
                    layoutsFactory, () -> removePreset(initialPreview.getPresetId()), initialPreview);

            // Wrapper around the preview layout
            final MCssLayout wrapper = new MCssLayout()
                    .add(presetLayoutsRegister.getPreviewLayout())
                    .withStyleName("preset-wrapper");
            previewLayoutsContainer.add(wrapper);

            previewLayoutWrapperMapping.put(presetLayoutsRegister.getPreviewLayout(), wrapper);
            presetLayoutsMapping.put(initialPreview.getPresetId(), presetLayoutsRegister);

            presetLayoutsRegister.getDetailedLayout(true)
                    .open(true);
        }
    }

    protected void addPreset(@NonNull final InitialPreview<T> initialPreview) {
        // Checked before anything is added, so the switch to the list state happens only when the
        // first preset arrives.
        if (presetLayoutsMapping.isEmpty()) {
            showPresets();
        }

        if (!presetLayoutsMapping.containsKey(initialPreview.getPresetId())) {
            final PresetLayoutsRegister<T> presetLayoutsRegister = new PresetLayoutsRegister<>(tabSheet,
                    layoutsFactory, () -> removePreset(initialPreview.getPresetId()), initialPreview);

            // Wrapper around the preview layout
            final MCssLayout wrapper = new MCssLayout()
                    .add(presetLayoutsRegister.getPreviewLayout())
                    .withStyleName("preset-wrapper");
            previewLayoutsContainer.add(wrapper);

            previewLayoutWrapperMapping.put(presetLayoutsRegister.getPreviewLayout(), wrapper);
            presetLayoutsMapping.put(initialPreview.getPresetId(), presetLayoutsRegister);
        }
    }

    protected void removePreset(@NonNull final Long presetId) {
        final PresetLayoutsRegister<T> presetLayoutsRegister = presetLayoutsMapping.get(presetId);
        if (presetLayoutsRegister != null) {
            // The detailed tab is closed only when the register reports that layout as already
            // initialized.
            if (presetLayoutsRegister.hasDetailedLayoutInitialized()) {
                presetLayoutsRegister.getDetailedLayout(false)
                        .closeTab();
            }

            // The wrapper is looked up through the preview layout and removed from the container,
            // and then both maps drop their entries.
            final MCssLayout wrapper = previewLayoutWrapperMapping.get(presetLayoutsRegister.getPreviewLayout());

            previewLayoutsContainer.removeComponent(wrapper);

            previewLayoutWrapperMapping.remove(presetLayoutsRegister.getPreviewLayout());
            presetLayoutsMapping.remove(presetId);

            // No presets left, show the empty state
            if (presetLayoutsMapping.isEmpty()) {
                showNoPresets();
            }
        }
    }

    private H1 getTitleLabel() {
        return new H1().withValue(getTitle())
                .withStyleName("margin-left", "white-space-break");
    }

    private MCssLayout getDescriptionLayout() {
        return getDescLayout();
    }

    private MButton getAddPresetButton() {
        // The button is disabled for the READ_ONLY and NONE roles, and a click opens the creation
        // flow. Each show call builds a new button.
        return new MButton()
                .withCaption(getAddPresetButtonCaption())
                .withStyleName("margin-left")
                .withListener((Button.ClickListener & Serializable) event -> newPresetCreation.openCreation())
                .withEnabled(role != Role.READ_ONLY && role != Role.NONE);
    }

    /**
     * Returned by reference, not as a copy.
     */
    public Map<Long, PresetLayoutsRegister<T>> getPresetLayoutsMapping() {
        return presetLayoutsMapping;
    }

    public NewPresetCreation getNewPresetCreation() {
        return newPresetCreation;
    }

}

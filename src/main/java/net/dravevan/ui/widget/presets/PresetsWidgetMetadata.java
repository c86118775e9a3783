package net.dravevan.ui.widget.presets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import net.dravevan.data.schema.system.Metadata;

/**
 * What a presets widget keeps of its state for the user: the tabs of the presets that were open.
 */
@Data
public class PresetsWidgetMetadata implements Metadata {

    private static final long serialVersionUID = -5104001939577305683L;

    private List<Tab> tabs = new ArrayList<>();

    /**
     * An open tab: the preset's id, the tab's name and position, and whether it had the focus.
     */
    @Data
    public static class Tab implements Serializable {

        private static final long serialVersionUID = 3356063213519327993L;

        private Long id;

        private String tabName;

        private int position;

        private boolean focused;
    }
}

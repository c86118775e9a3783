package net.dravevan.common.ui.theme;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The UI themes: the light one, which is the default, its dark twin, and whether users may switch
 * between them.
 */
@Data
@ConfigurationProperties("dravevan.server.ui.theme")
public class ThemeProperties {

    private String light = "dravevan";

    private String dark = "dravevan-dark";

    private boolean switchEnabled = true;
}

package net.dravevan.business.file.cfg;

import lombok.Data;

/**
 * The dravevan.config.file.* properties: where the program's config file is kept.
 */
@Data
public class DravevanConfigProperties {

    /**
     * Path of the config file.
     */
    private String path;
}

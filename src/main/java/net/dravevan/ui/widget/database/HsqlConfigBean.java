/*
 * Form bean for the file-based config. fromEntity copies the path and encryption key into a new
 * bean, and toEntity builds a new HsqlConfig from them. The Lombok builder covers only path, so
 * the inherited key is left at its default.
 */
package net.dravevan.ui.widget.database;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.data.database.config.HsqlConfig;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class HsqlConfigBean extends AbstractDatabaseConfigBean {

    private String path;

    static HsqlConfigBean fromEntity(final HsqlConfig config) {
        final HsqlConfigBean dto = new HsqlConfigBean();
        dto.setPath(config.getPath());
        dto.setEncryptionKey(config.getEncryptionKey());
        return dto;
    }

    HsqlConfig toEntity() {
        return new HsqlConfig(this.path, this.getEncryptionKey());
    }
}

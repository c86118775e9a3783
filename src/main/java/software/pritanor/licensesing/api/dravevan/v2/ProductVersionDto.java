package software.pritanor.licensesing.api.dravevan.v2;

import lombok.Data;

/**
 * Latest released product version as the licensing server announces it.
 */
@Data
public class ProductVersionDto {

    private String version;
    private String url;
    private String description;
}

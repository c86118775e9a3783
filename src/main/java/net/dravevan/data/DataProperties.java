/*
 * Holds the data-layer settings under the dravevan.data prefix. Lombok generates the accessors
 * Spring uses to bind them, and @Validated makes the Min/Max bounds apply during binding.
 */
package net.dravevan.data;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Data
@Validated
@ConfigurationProperties(prefix = "dravevan.data")
public class DataProperties {

    /**
     * Bound from dravevan.data.mssql-max-parameter-count; values outside 100..2050 fail validation
     * when the properties are bound.
     */
    @Min(value = 100, message = "Minimum supported value is 100")
    @Max(value = 2050, message = "Maximum supported value is 2050")
    private int mssqlMaxParameterCount;
}

package net.dravevan.service.device.variable.dsl;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.device.QDeviceVariableEntity;

public interface IDeviceVariableQueryDSLUtils {

    /**
     * Creates a conditional expression for querying devices.
     * <p>
     * Devices are matched if they HAVE ALL device variable keys (not values!) contained in the provided Collection.
     * <p>
     * If the device variable key contains <code>%</code> character, it's treated as a wildcard - match any characters.
     * <p>
     * Examples:
     * <ul>
     *     <li>[] -> Any device</li>
     *     <li>[<code>var1</code>] -> Devices having the <code>var1</code> device variable</li>
     *     <li>[<code>var1</code>, <code>var2</code>] -> Devices having both <code>var1</code> and <code>var2</code> device variables</li>
     *     <li>[<code>var1%</code>] -> Devices having any device variable starting with <code>var1</code></li>
     * </ul>
     *
     * @param deviceVariableKeys a Collection device variable keys, or an empty collection for no conditions
     * @return combined conditional expression for querying devices
     */
    static BooleanExpression hasAllDeviceVariablesExpression(@NonNull final Collection<String> deviceVariableKeys) {

        // An empty collection imposes no condition. isNotNull on the device is true for every row,
        // so any device matches.
        if (deviceVariableKeys.isEmpty()) {
            return QDeviceEntity.deviceEntity.isNotNull();
        }

        // each key needs its own matching variable row of the device
        BooleanExpression[] conditions = deviceVariableKeys.stream()
                .map(variableKey -> JPAExpressions.select(QDeviceVariableEntity.deviceVariableEntity.id)
                        .from(QDeviceVariableEntity.deviceVariableEntity)
                        .where(QDeviceVariableEntity.deviceVariableEntity.deviceID.eq(QDeviceEntity.deviceEntity.id),
                                QDeviceVariableEntity.deviceVariableEntity.key.like(
                                        variableKey.replace("!", "!!").replace("_", "!_"), '!'))
                        .exists())
                .toArray(BooleanExpression[]::new);

        // Conditions are combined with AND. Two keys therefore need two matching variable rows, or
        // one row matching both patterns.
        return Expressions.allOf(conditions);
    }
}

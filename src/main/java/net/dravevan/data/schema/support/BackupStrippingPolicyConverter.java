/*
 * Stores a backup stripping policy as its string value in the column and reads it back the same
 * way. Both directions rely on the policy's getStringValue and stringValueOf.
 */
package net.dravevan.data.schema.support;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import net.dravevan.data.schema.backup.BackupStrippingPolicy;

/**
 * JPA converter for backup stripping policy
 */
@Converter
public class BackupStrippingPolicyConverter implements AttributeConverter<BackupStrippingPolicy, String> {

    @Override
    public String convertToDatabaseColumn(BackupStrippingPolicy attribute) {
        return attribute.getStringValue();
    }

    @Override
    public BackupStrippingPolicy convertToEntityAttribute(String dbData) {
        return BackupStrippingPolicy.stringValueOf(dbData);
    }
}

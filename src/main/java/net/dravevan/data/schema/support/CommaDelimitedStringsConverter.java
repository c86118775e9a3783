/*
 * Joins a Set of Strings into one comma-delimited column value and splits it back on read. The
 * Strings type descriptor delegates both directions to this class. INSTANCE is a shared instance,
 * and the class holds no state.
 */
package net.dravevan.data.schema.support;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.AttributeConverter;

import org.apache.commons.lang3.StringUtils;

public class CommaDelimitedStringsConverter implements AttributeConverter<Set<String>, String> {

    public static final CommaDelimitedStringsConverter INSTANCE = new CommaDelimitedStringsConverter();

    private static final String DELIMITER = ",";

    @Override
    public String convertToDatabaseColumn(Set<String> attribute) {
        // Null and empty sets are both written as NULL.
        if (Objects.isNull(attribute) || attribute.isEmpty()) {
            return null;
        } else {
            Iterator<String> iterator = attribute.iterator();

            StringBuilder strBuilder = new StringBuilder();

            while (iterator.hasNext()) {
                strBuilder.append(iterator.next());
                if (iterator.hasNext()) {
                    strBuilder.append(DELIMITER);
                }
            }

            return strBuilder.toString();
        }
    }

    @Override
    public Set<String> convertToEntityAttribute(String dbData) {
        if (StringUtils.isEmpty(dbData)) {
            // A NULL or empty column reads back as null, not as an empty set.
            return null;
        } else {
            // An element that contains a comma comes back as several elements, so "a,b" stored
            // alone reads as two. Only the outer whitespace is trimmed. The LinkedHashSet keeps
            // column order and collapses duplicates.
            String[] strings = dbData.trim().split(DELIMITER); // Split by comma
            Set<String> values = new LinkedHashSet<>(strings.length);

            Collections.addAll(values, strings);
            return values;
        }
    }
}

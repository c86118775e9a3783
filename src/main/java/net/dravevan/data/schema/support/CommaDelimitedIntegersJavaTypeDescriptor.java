/*
 * Turns a Set of Integers into one comma-joined varchar for the comma_delimited_integers type and
 * back. unwrap writes through toString and wrap reads through fromString. The mutability plan
 * copies each set into a new HashSet, so Hibernate's snapshot stays apart from the entity's own
 * set.
 */
package net.dravevan.data.schema.support;

import java.sql.SQLDataException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.exception.DataException;
import org.hibernate.type.descriptor.WrapperOptions;
import org.hibernate.type.descriptor.java.AbstractTypeDescriptor;
import org.hibernate.type.descriptor.java.MutableMutabilityPlan;

class CommaDelimitedIntegersJavaTypeDescriptor extends AbstractTypeDescriptor<Set> {

    private static final String DELIMITER = ",";

    CommaDelimitedIntegersJavaTypeDescriptor() {
        super(Set.class, new MutableMutabilityPlan<Set>() {
            protected Set deepCopyNotNull(Set value) {
                return new HashSet(value);
            }
        });
    }

    public String toString(Set value) {
        // Null and empty sets are both stored as NULL, and either one reads back as an empty set.
        // Element order follows the set's iteration, so {3, 7} may be written as "7,3".
        if (value == null || value.isEmpty()) {
            return null;
        } else {
            Iterator<Integer> iterator = value.iterator();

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

    public Set<Integer> fromString(String string) {
        if (string == null || string.isEmpty()) {
            // A NULL or empty column gives an empty, mutable set rather than null.
            return new HashSet<>(1);
        }

        // Only the whole string is trimmed. In " 1, 2" the piece " 2" still has its space, so
        // Integer.valueOf fails on it, and "1,,2" fails on its empty middle piece. Trailing commas
        // are dropped by split, and duplicates such as "1,1" collapse to one element.
        String[] numbers = string.trim().split(DELIMITER); // Split by comma
        Set<Integer> values = new HashSet<>(numbers.length);

        for (String s : numbers) {
            Integer integer;
            try {
                integer = Integer.valueOf(s);
            } catch (NumberFormatException e) {
                // Any piece that is not an integer turns the whole read into a Hibernate
                // DataException, and its message quotes the full column value.
                throw new DataException("Malformed " + CommaDelimitedIntegersType.NAME + " type, unable to convert " + string + " to Set<Integer>", new SQLDataException());
            }
            values.add(integer);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    public <X> X unwrap(final Set value, final Class<X> type, final WrapperOptions options) {
        return (X) toString(value);
    }

    @SuppressWarnings("unchecked")
    public <X> Set wrap(final X value, final WrapperOptions options) {
        return fromString((String) value);
    }
}

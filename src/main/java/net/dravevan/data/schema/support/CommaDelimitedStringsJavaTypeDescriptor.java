/*
 * Hibernate descriptor for comma_delimited_strings that hands both conversions to its own
 * converter. Deep copies go into a LinkedHashSet, so Hibernate's snapshot keeps the element order.
 */
package net.dravevan.data.schema.support;

import java.util.LinkedHashSet;
import java.util.Set;

import org.hibernate.type.descriptor.WrapperOptions;
import org.hibernate.type.descriptor.java.AbstractTypeDescriptor;
import org.hibernate.type.descriptor.java.MutableMutabilityPlan;

class CommaDelimitedStringsJavaTypeDescriptor extends AbstractTypeDescriptor<Set> {

    private final CommaDelimitedStringsConverter converter;

    CommaDelimitedStringsJavaTypeDescriptor() {
        super(Set.class, new MutableMutabilityPlan<Set>() {
            protected Set deepCopyNotNull(Set value) {
                return new LinkedHashSet(value);
            }
        });
        this.converter = new CommaDelimitedStringsConverter();
    }

    public String toString(Set value) {
        return converter.convertToDatabaseColumn(value);
    }

    public Set<String> fromString(String string) {
        // Because the converter returns null for a NULL or empty column, entity fields of this
        // type can be null after loading.
        return converter.convertToEntityAttribute(string);
    }

    @SuppressWarnings("unchecked")
    public <X> X unwrap(final Set value, final Class<X> type, final WrapperOptions options) {
        return (X) this.toString(value);
    }

    @SuppressWarnings("unchecked")
    public <X> Set wrap(final X value, final WrapperOptions options) {
        return this.fromString((String) value);
    }
}

package net.dravevan.data.schema.support;

import java.util.Set;

import org.hibernate.type.AbstractSingleColumnStandardBasicType;
import org.hibernate.type.descriptor.sql.VarcharTypeDescriptor;

/**
 * Represents a type to allow storage of String sets as comma separated data strings
 */
public class CommaDelimitedStringsType extends AbstractSingleColumnStandardBasicType<Set> {

    /**
     * Must match the name registered in the package-level TypeDef.
     */
    public static final String NAME = "comma_delimited_strings";

    public CommaDelimitedStringsType() {
        super(VarcharTypeDescriptor.INSTANCE, new CommaDelimitedStringsJavaTypeDescriptor());
    }

    @Override
    public String getName() {
        return NAME;
    }
}

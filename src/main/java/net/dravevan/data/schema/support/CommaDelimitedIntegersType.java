package net.dravevan.data.schema.support;

import java.util.Set;

import org.hibernate.type.AbstractSingleColumnStandardBasicType;
import org.hibernate.type.descriptor.sql.VarcharTypeDescriptor;

/**
 * Represents a type to allow storage of Integer sets as comma separated data strings
 */
public class CommaDelimitedIntegersType extends AbstractSingleColumnStandardBasicType<Set> {

    /**
     * Must match the name registered in the package-level TypeDef.
     */
    public static final String NAME = "comma_delimited_integers";

    public CommaDelimitedIntegersType() {
        super(VarcharTypeDescriptor.INSTANCE, new CommaDelimitedIntegersJavaTypeDescriptor());
    }

    @Override
    public String getName() {
        return NAME;
    }
}

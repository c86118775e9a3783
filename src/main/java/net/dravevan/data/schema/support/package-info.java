/**
 * These literal names must stay equal to each type's NAME constant, or the types will not resolve
 * by name.
 */
@TypeDefs({@TypeDef(name = "comma_delimited_integers", typeClass = CommaDelimitedIntegersType.class),
        @TypeDef(name = "comma_delimited_strings", typeClass = CommaDelimitedStringsType.class)})
package net.dravevan.data.schema.support;

import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;

package net.dravevan.data.database.config;

import org.hibernate.dialect.PostgreSQL94Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StandardBasicTypes;

/**
 * Custom Dialect class for PostgreSQL where we can register custom functions
 */
public class PostgreSQL5CustomDialect extends PostgreSQL94Dialect {

    public PostgreSQL5CustomDialect() {
        super();
        registerFunction("regexp_matches", new SQLFunctionTemplate(StandardBasicTypes.INTEGER, "(case when (?1 ~ ?2) = true then 1 else 0 end)"));
    }

}

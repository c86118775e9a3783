package net.dravevan.data.database.config;

import org.hibernate.dialect.MySQL5Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StandardBasicTypes;

/**
 * Custom Dialect class for MySQL5 where we can register custom functions
 */
public class MySQL5CustomDialect extends MySQL5Dialect {

    public MySQL5CustomDialect() {
        super();
        registerFunction("regexp", new SQLFunctionTemplate(StandardBasicTypes.INTEGER, "?1 REGEXP ?2"));
    }

}

/*
 * Defines, once at class load, a single static description of the Dravevan config file. It holds a
 * header comment plus twelve property entries, each a key with explanatory text. Only
 * logging.file.size, logging.file.count and core.connection.server.port carry defaults. The holder
 * is package-private, so only code in this package can read the descriptor. Nothing here reads or
 * checks actual values; it only describes them.
 */
package net.dravevan.business.file.cfg;

import software.pritanor.config.description.ConfigFileDescriptor;
import software.pritanor.config.description.PropertyDescriptor;

abstract class DravevanConfigDescriptorHolder {

    /**
     * Several database entries are described as relevant only for certain values of database.type,
     * but the descriptor itself links no key to another, so any such rule must live in the code
     * that reads the values. Defaults are stored as strings, so String.valueOf turns 50 and 9 into
     * "50" and "9", matching the literal "5509". Keys without a defaultValue call carry none.
     */
    static final ConfigFileDescriptor CONFIG_FILE_DESCRIPTOR = ConfigFileDescriptor.builder()
            .headerComment("Dravevan config file")
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("license.key")
                            .comment("License key used by Dravevan").build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("database.type")
                            .comment("Database type, valid values are MYSQL, POSTGRESQL, or HSQL").build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("database.path")
                            .comment("Specify the file system directory path, relevant only for HSQL database").build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("database.host")
                            .comment("Database host, relevant only for MYSQL and POSTGRESQL databases").build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("database.port")
                            .comment("Database port, relevant only for MYSQL and POSTGRESQL databases").build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("database.name")
                            .comment("Database schema name, relevant only for MYSQL and POSTGRESQL databases").build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("database.user")
                            .comment("User name to use when connecting to database, relevant only for MYSQL and POSTGRESQL databases")
                            .build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("database.password")
                            .comment("Password to use when connecting to database, relevant only for MYSQL and POSTGRESQL databases")
                            .build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("database.encryption.key")
                            .comment("Key used to encrypt sensitive data").build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("logging.file.size")
                            .comment("Defines each logging file size in MB, valid values are 1 ~ 2047").defaultValue(String.valueOf(50)).build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("logging.file.count")
                            .comment("Defines the number of maximum logging files, valid values are 2 ~ 2147483647")
                            .defaultValue(String.valueOf(9)).build()
            )
            .propertyDescriptor(
                    PropertyDescriptor.builder().key("core.connection.server.port")
                            .comment("Core connection server port")
                            .defaultValue("5509").build()
            )
            .build();

    /**
     * Together with the abstract modifier, the private constructor prevents creating instances,
     * and only nested classes could extend the holder; it serves only as a static home for the
     * descriptor.
     */
    private DravevanConfigDescriptorHolder() {
    }
}

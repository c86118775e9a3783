package software.pritanor.dravevan.common.aaa.spi.data;

/**
 * Role of a system account. Entities store it by name, so the names are part of the schema.
 */
public enum Role {

    ADMINISTRATOR,
    OPERATOR,
    READ_ONLY,
    NONE
}

package net.dravevan.ui.widget.database;

import lombok.Getter;
import lombok.Setter;

/**
 * What every database form binds: the database user, its password and the key that encrypts the
 * stored secrets.
 */
@Getter
@Setter
public abstract class AbstractDatabaseConfigBean {

    private String user;

    private String password;

    private String encryptionKey;
}

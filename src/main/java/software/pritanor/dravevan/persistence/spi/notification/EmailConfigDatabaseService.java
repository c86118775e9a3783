/*
 * Declares one lookup that returns a single EmailConfig.
 */
package software.pritanor.dravevan.persistence.spi.notification;

public interface EmailConfigDatabaseService {

    EmailConfig findFirstByOrderByCreateTimeAsc();

}

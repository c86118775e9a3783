/*
 * Declares one lookup that returns a single SlackConfig.
 */
package software.pritanor.dravevan.persistence.spi.notification;

public interface SlackConfigDatabaseService {

    SlackConfig findFirstByOrderByCreateTimeAsc();

}

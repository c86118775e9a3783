/*
 * Queries SystemSettings through Querydsl for the row with the oldest creation time. It returns
 * that row wrapped in an Optional and logs it at debug level.
 */
package net.dravevan.data.repository.system.settings;

import java.util.Objects;
import java.util.Optional;

import net.dravevan.data.schema.system.QSystemSettings;
import net.dravevan.data.schema.system.SystemSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class SystemSettingsRepositoryDefaultImpl extends QuerydslRepositorySupport implements SystemSettingsRepositoryCustom {

  private static final Logger log = LoggerFactory.getLogger(SystemSettingsRepositoryDefaultImpl.class);
  
  /**
   * Binds the Querydsl support to SystemSettings, so getQuerydsl builds queries for that entity.
   */
  public SystemSettingsRepositoryDefaultImpl() {
    super(SystemSettings.class);
  }

  @Override
  @Transactional(readOnly = true)
  public Optional<SystemSettings> findFirstByOrderByCreateTimeAsc() {
    QSystemSettings systemSettings = QSystemSettings.systemSettings;
    // getQuerydsl stays null until the entity manager is injected, and requireNonNull turns that
    // into an immediate NullPointerException. Ordering by createTime ascending and then calling
    // fetchFirst keeps a single row, so of two rows the one created earlier is returned.
    SystemSettings system = Objects.requireNonNull(getQuerydsl()).createQuery()
            .select(systemSettings)
            .from(systemSettings)
            .orderBy(systemSettings.createTime.asc())
            .fetchFirst();
    // When the table is empty, fetchFirst returns null, which becomes Optional.empty here.
    Optional<SystemSettings> optionalSystemSettings = Optional.ofNullable(system);
    log.debug("[findFirstByOrderByCreateTimeAsc] result = '{}'", optionalSystemSettings);
    return optionalSystemSettings;
  }
}

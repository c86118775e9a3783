/*
 * Fetches through Querydsl the WidgetMetadataEntity that matches a widget class name, a widget
 * name and an account id. It logs the arguments and the result at debug level and returns the
 * entity itself or null.
 */
package net.dravevan.data.repository.system.widget;

import java.util.Objects;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.system.Metadata;
import net.dravevan.data.schema.system.QWidgetMetadataEntity;
import net.dravevan.data.schema.system.WidgetMetadataEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class WidgetMetadataRepositoryDefaultImpl extends QuerydslRepositorySupport implements WidgetMetadataRepositoryCustom {

  private static final Logger log = LoggerFactory.getLogger(WidgetMetadataRepositoryDefaultImpl.class);

  /**
   * Binds the Querydsl support to WidgetMetadataEntity, so getQuerydsl builds queries for that
   * entity.
   */
  public WidgetMetadataRepositoryDefaultImpl() {
    super(WidgetMetadataEntity.class);
  }

  @Override
  @Transactional(readOnly = true)
  public WidgetMetadataEntity<?> get(String widgetClassName, String widgetName, SystemAccountEntity account) {
    log.debug("[get] widgetClassName = '{}', widgetName = '{}', account = '{}'", widgetClassName, widgetName, account);
    QWidgetMetadataEntity widgetMetadata = QWidgetMetadataEntity.widgetMetadataEntity;
    // A row matches only when all three conditions hold, and the account is compared by id, so a
    // null account throws NullPointerException at getId. fetchOne returns null when nothing
    // matches and throws NonUniqueResultException when several rows match.
    WidgetMetadataEntity<? extends Metadata> result = Objects.requireNonNull(getQuerydsl()).createQuery()
            .select(widgetMetadata)
            .from(widgetMetadata)
            .where(widgetMetadata.widgetClassName.eq(widgetClassName)
                        .and(widgetMetadata.widgetName.eq(widgetName))
                        .and(widgetMetadata.account.id.eq(account.getId())))
            .fetchOne();
    log.debug("[get] result = '{}'", result);
    return result;
  }
}

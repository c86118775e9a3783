/*
 * Looks up the MigrationApplied row for one MigrationId through Querydsl by comparing the column
 * against the enum constant's name written as a quoted literal. It returns the row as an Optional
 * and logs at debug level before and after the query.
 */
package net.dravevan.data.repository.system.update.migration;

import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Objects;
import java.util.Optional;

import net.dravevan.data.schema.system.MigrationApplied;
import net.dravevan.data.schema.system.MigrationId;
import net.dravevan.data.schema.system.QMigrationApplied;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MigrationRepositoryDefaultImpl extends QuerydslRepositorySupport implements MigrationRepositoryCustom {

  private static final Logger log = LoggerFactory.getLogger(MigrationRepositoryDefaultImpl.class);

  public MigrationRepositoryDefaultImpl() {
    super(MigrationApplied.class);
  }

  @Override
  @Transactional(readOnly = true)
  public Optional<MigrationApplied> findByMigrationId(MigrationId migrationId) {
    log.debug("[findByMigrationId]");
    QMigrationApplied migrationApplied = QMigrationApplied.migrationApplied;
    // enumTemplate embeds the id as a quoted name literal, so a constant named X becomes the
    // expression 'X'. A null migrationId fails at name() with NullPointerException before any
    // query runs.
    JPQLQuery<MigrationApplied> query = Objects.requireNonNull(getQuerydsl()).createQuery()
            .select(migrationApplied)
            .from(migrationApplied)
            .where(migrationApplied.migrationId.eq(Expressions.enumTemplate(MigrationId.class, "'" + migrationId.name() + "'")));
    // fetchOne returns null when no row matches, which gives Optional.empty. It throws Querydsl's
    // NonUniqueResultException if several rows share the id.
    MigrationApplied result = query.fetchOne();
    log.debug("[findByMigrationId] returning = '{}'", result);
    return Optional.ofNullable(result);
  }
}

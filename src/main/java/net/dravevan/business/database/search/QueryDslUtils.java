/*
 * Builds QueryDSL predicates and subqueries for JPA searches, plus in-memory predicates over
 * backup content. The device, zone and tag access rules are assembled from shared subqueries that
 * join tags to system accounts through the account-to-tag link table. An account with no tag links
 * passes the zone and tag rules outright, and it also sees every device. Backup filters restrict
 * by creation time or by device and zone tag names. Spring Pageable sort orders are turned into
 * QueryDSL order specifiers.
 */
package net.dravevan.business.database.search;

import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;

import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.PathBuilder;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.command.BackupFilter;
import net.dravevan._new.application.backup.use_case.command.DeviceFilter;
import net.dravevan.dto.search.SearchSpecs;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.QBackup;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QSystemAccount;
import net.dravevan.schema.QSystemAccountToTag;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.Tag;
import net.dravevan.schema.Zone;

import org.springframework.data.domain.Pageable;

public final class QueryDslUtils {

    private QueryDslUtils() {
    }

    /**
     * A device passes if the account owns it, if the account has no tag links, or if the device or
     * its zone carries a tag linked to the account. For example, an account linked to tag "core"
     * sees its own devices plus every device tagged "core" or placed in a zone tagged "core".
     */
    public static BooleanExpression deviceSecurityExpression(@NonNull QDevice device, @NonNull Long ownerId) {
        return device.in(
                JPAExpressions.selectFrom(QDevice.device).where(
                        anyOf(
                                device.owner.id.eq(ownerId),
                                allOf(
                                        device.owner.isNull().or(device.owner.id.ne(ownerId)),
                                        accountNotTagged(ownerId)
                                ),
                                anyOf(
                                        device.in(devicesTaggedBySameTagsAsAccount(ownerId)),
                                        device.in(devicesThatBelongToZoneThatIsTaggedBySameTagsAsAccount(ownerId))
                                )
                        )
                )
        );
    }


    /**
     * A zone passes if the account has no tag links, or if the zone carries at least one tag
     * linked to the account.
     */
    public static BooleanExpression zoneSecurityExpression(@NonNull QZone zone, @NonNull Long accountId) {
        return zone.in(
                JPAExpressions.selectFrom(QZone.zone).where(
                        anyOf(
                                accountNotTagged(accountId),
                                zone.in(zonesTaggedBySameTagsAsAccount(accountId))
                        )
                )
        );
    }

    /**
     * A tag passes if the account has no tag links at all, or if the tag itself is linked to the
     * account.
     */
    public static BooleanExpression tagSecurityExpression(@NonNull QTag tag, @NonNull Long accountId) {
        return tag.in(
                JPAExpressions.selectFrom(QTag.tag).where(
                        anyOf(
                                accountNotTagged(accountId),
                                tag.in(tagsAppliedOnAccount(accountId))
                        )
                )
        );
    }

    /**
     * Counts the link rows for the account and compares the count with 0, so the result is true
     * only when the account has no tags.
     */
    public static BooleanExpression accountNotTagged(Long accountId) {
        QSystemAccountToTag qSystemAccountToTag = QSystemAccountToTag.systemAccountToTag;
        return JPAExpressions
                .select(qSystemAccountToTag.count())
                .from(qSystemAccountToTag)
                .where(qSystemAccountToTag.account.id.eq(accountId))
                .eq(0L);
    }

    /**
     * Inner joins drop devices without tags. A device that shares two tags with the account
     * appears twice, which does not matter inside an in() test.
     */
    private static JPQLQuery<Device> devicesTaggedBySameTagsAsAccount(Long accountId) {
        QTag qTag = QTag.tag;
        QDevice qDevice = QDevice.device;
        QSystemAccount qSystemAccount = QSystemAccount.systemAccount;
        QSystemAccountToTag qSystemAccountToTag = QSystemAccountToTag.systemAccountToTag;
        return JPAExpressions
                .selectFrom(qDevice)
                .innerJoin(qDevice.tags, qTag)
                .innerJoin(qTag.accounts, qSystemAccountToTag)
                .innerJoin(qSystemAccountToTag.account, qSystemAccount)
                .where(qSystemAccount.id.eq(accountId));
    }

    /**
     * Goes through the device's zone, so a device without a zone, or in a zone without tags, is
     * never returned here.
     */
    private static JPQLQuery<Device> devicesThatBelongToZoneThatIsTaggedBySameTagsAsAccount(Long accountId) {
        QTag qTag = QTag.tag;
        QZone qZone = QZone.zone;
        QDevice qDevice = QDevice.device;
        QSystemAccount qSystemAccount = QSystemAccount.systemAccount;
        QSystemAccountToTag qSystemAccountToTag = QSystemAccountToTag.systemAccountToTag;
        return JPAExpressions
                .selectFrom(qDevice)
                .innerJoin(qDevice.zone, qZone)
                .innerJoin(qZone.tags, qTag)
                .innerJoin(qTag.accounts, qSystemAccountToTag)
                .innerJoin(qSystemAccountToTag.account, qSystemAccount)
                .where(qSystemAccount.id.eq(accountId));
    }

    /**
     * Same join chain as the tag lookups, starting from zones; this one is public so callers
     * outside this class can reuse it.
     */
    public static JPQLQuery<Zone> zonesTaggedBySameTagsAsAccount(Long accountId) {
        QTag qTag = QTag.tag;
        QZone qZone = QZone.zone;
        QSystemAccount qSystemAccount = QSystemAccount.systemAccount;
        QSystemAccountToTag qSystemAccountToTag = QSystemAccountToTag.systemAccountToTag;
        return JPAExpressions
                .selectFrom(qZone)
                .innerJoin(qZone.tags, qTag)
                .innerJoin(qTag.accounts, qSystemAccountToTag)
                .innerJoin(qSystemAccountToTag.account, qSystemAccount)
                .where(qSystemAccount.id.eq(accountId));
    }

    /**
     * Returns the tags that are linked to the given account through the link table.
     */
    private static JPQLQuery<Tag> tagsAppliedOnAccount(Long accountId) {
        QTag qTag = QTag.tag;
        QSystemAccount qSystemAccount = QSystemAccount.systemAccount;
        QSystemAccountToTag qSystemAccountToTag = QSystemAccountToTag.systemAccountToTag;
        return JPAExpressions
                .selectFrom(qTag)
                .innerJoin(qTag.accounts, qSystemAccountToTag)
                .innerJoin(qSystemAccountToTag.account, qSystemAccount)
                .where(qSystemAccount.id.eq(accountId));
    }

    /**
     * ALL leaves the result null, meaning no backup condition at all. Any type not listed falls to
     * a condition that every persisted row meets.
     */
    public static BooleanExpression backupFilter(@NonNull QBackup backup, @NonNull BackupFilter filter) {
        BooleanExpression result = null;

        switch (filter.getType()) {
            case ALL:
                break;
            case LATEST:
                // A separate alias lets the subqueries range over the other backups of the same
                // device; reusing the outer alias would compare each row only with itself.
                QBackup otherBackup = new QBackup("maxCreateTimeBackup");

                // The newest createTime per device must match, and among backups at that time the
                // highest id. With ids 4 and 5 both at the newest time, only 5 is kept.
                result = backup.createTime.eq(
                                JPAExpressions.select(otherBackup.createTime.max())
                                        .from(otherBackup)
                                        .where(backup.device.eq(otherBackup.device)))
                        .and(
                                backup.id.eq(
                                        JPAExpressions.select(otherBackup.id.max())
                                                .from(otherBackup)
                                                .where(backup.device.eq(otherBackup.device)
                                                        .and(otherBackup.createTime.eq(backup.createTime))))
                        );

                break;
            case TIME_RANGE:

                // With since on the 1st and until on the 10th, a backup created the previous month
                // but last valid on the 3rd matches. A backup created on the 11th is excluded,
                // whatever its last valid time.
                result = allOf(
                        backup.createTime.loe(filter.getUntil()),
                        anyOf(
                                backup.createTime.goe(filter.getSince()),
                                backup.lastValidTime.goe(filter.getSince())
                        )
                );

                break;
            default:
                // An id is never null for a stored backup, so this condition matches every row
                // while still being a non-null expression.
                result = backup.id.isNotNull();
        }

        return result;
    }

    /**
     * TAGGED matches backups whose device, or the device's zone, has any tag whose name is in the
     * list; every other type returns null, meaning no condition.
     */
    public static BooleanExpression deviceFilter(@NonNull QBackup backup, @NonNull DeviceFilter filter) {
        return DeviceFilter.Type.TAGGED == filter.getType() ?
                backup.device.tags.any().name.in(filter.getTagNames())
                        .or(
                                backup.device.zone.tags.any().name.in(filter.getTagNames()))
                :
                null;
    }

    /**
     * Each Sort order becomes one OrderSpecifier, kept in the same order as the sort. An unsorted
     * Pageable yields an empty collection.
     */
    public static <B> Collection<OrderSpecifier<?>> convert(@NonNull EntityPathBase<B> pathBase, @NonNull Pageable pageable) {

        Collection<OrderSpecifier<?>> orderSpecifiers = new ArrayList<>();
        // Reuses the metadata of pathBase, so the built paths refer to the same query variable as
        // the rest of the query.
        PathBuilder<B> entityPath = new PathBuilder<>(pathBase.getType(), pathBase.getMetadata());

        pageable.getSort().iterator().forEachRemaining(order -> {
            PathBuilder<Object> path = entityPath.get(order.getProperty());

            // Order.valueOf relies on Spring's direction names ASC and DESC matching QueryDSL's
            // Order constants. The raw type is needed because the path is typed as Object.
            orderSpecifiers.add(new OrderSpecifier(Order.valueOf(order.getDirection().name()), path));
        });

        return orderSpecifiers;
    }

    /**
     * The pattern is compiled once per predicate. Each test decodes the backup bytes as UTF-8 and
     * uses find(), so a match anywhere counts: "vlan\\d+" matches "interface vlan10". Matching is
     * case-sensitive.
     */
    private static class RegexMatchPredicate implements Predicate<Backup> {

        @NonNull
        private final Pattern pattern;

        private RegexMatchPredicate(String term) {
            this.pattern = Pattern.compile(term);
        }

        @Override
        public boolean test(Backup backup) {
            return pattern.matcher(new String(backup.getBytesBackup(), StandardCharsets.UTF_8)).find();
        }
    }

    /**
     * The term is lower-cased once and the content on every test, giving a case-insensitive
     * substring match: "Hostname" matches "hostname r1". An empty term matches every backup.
     */
    private static class ContainsPredicate implements Predicate<Backup> {

        @NonNull
        private final String term;

        private ContainsPredicate(String term) {
            this.term = term.toLowerCase();
        }

        @Override
        public boolean test(Backup backup) {
            return new String(backup.getBytesBackup(), StandardCharsets.UTF_8)
                    .toLowerCase()
                    .contains(term);
        }
    }

    /**
     * Chooses regex or substring matching, then negates it when invert is set, so an inverted
     * search for "ntp" keeps only backups that lack "ntp".
     */
    public static Predicate<Backup> getSearchPredicate(SearchSpecs searchSpecs) throws PatternSyntaxException {
        Predicate<Backup> predicate = searchSpecs.isRegexSearch()
                ? new RegexMatchPredicate(searchSpecs.getTerm()) // throws PatternSyntaxException on an invalid regex
                : new QueryDslUtils.ContainsPredicate(searchSpecs.getTerm());

        return searchSpecs.isInvertSearch()
                ? predicate.negate()
                : predicate;
    }
}

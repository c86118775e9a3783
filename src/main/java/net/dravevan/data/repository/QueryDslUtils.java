/*
 * Builds QueryDSL predicates and orderings for JPA queries as stateless static methods.
 * deviceSecurityExpression limits devices to those an account may see, combining subqueries from
 * the private helpers. A device passes if the account owns it, or if the account exists and has no
 * tags, or if the device or its zone shares a tag with the account. convert turns a Spring Data
 * sort into QueryDSL order specifiers by property name.
 */
package net.dravevan.data.repository;

import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static net.dravevan.data.schema.account.QSystemAccountEntity.systemAccountEntity;
import static net.dravevan.data.schema.device.QDeviceEntity.deviceEntity;

import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.PathBuilder;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Collection;

import lombok.NonNull;
import lombok.val;

import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;

import org.springframework.data.domain.Pageable;

public final class QueryDslUtils {

    private QueryDslUtils() {
    }

    public static BooleanExpression deviceSecurityExpression(@NonNull QDeviceEntity device,
                                                             @NonNull final Long ownerId) {

        // The three branches of anyOf are alternatives, so a device passes as soon as any one
        // holds.
        return device.in(
                JPAExpressions.selectFrom(deviceEntity).where(
                        anyOf(
                                // device owned by the account
                                device.owner.id.eq(ownerId),
                                // existing account without tags, device not owned by it
                                allOf(device.owner.isNull().or(device.owner.id.ne(ownerId)), accountNotTagged(ownerId), accountExists(ownerId)),
                                // device or its zone shares a tag with the account
                                anyOf(device.in(devicesTaggedBySameTagsAsAccount(ownerId)), device.in(devicesThatBelongToZoneThatIsTaggedBySameTagsAsAccount(ownerId)))
                        )
                )
        );
    }

    /**
     * Counts the account's tag links and compares with zero. An account with two tags gives 2, so
     * this is false. An id with no account also gives 0, which is why it is paired with
     * accountExists.
     */
    private static BooleanExpression accountNotTagged(Long accountId) {
        val sat = QSystemAccountToTagEntity.systemAccountToTagEntity;
        return JPAExpressions.select(sat.count()).from(sat).where(sat.account.id.eq(accountId)).eq(0L);
    }

    /**
     * Compares the count of accounts with this id to exactly 1, so it is false when no row
     * matches.
     */
    private static BooleanExpression accountExists(Long accountId) {
        val qSystemAccountEntity = systemAccountEntity;
        return JPAExpressions.select(qSystemAccountEntity.count()).from(qSystemAccountEntity).where(qSystemAccountEntity.id.eq(accountId)).eq(1L);
    }

    /**
     * Joins device to its tags, then to each tag's account links and the account. A device sharing
     * two tags with the account appears twice, which does not change an IN test.
     */
    private static JPQLQuery<DeviceEntity> devicesTaggedBySameTagsAsAccount(Long accountId) {
        val tag = QTagEntity.tagEntity;
        val deviceWithTags = deviceEntity;
        val systemAccount = QSystemAccountEntity.systemAccountEntity;
        val accountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;

        return JPAExpressions
                .selectFrom(deviceWithTags)
                .innerJoin(deviceWithTags.tags, tag)
                .innerJoin(tag.accounts, accountToTag)
                .innerJoin(accountToTag.account, systemAccount)
                .where(systemAccount.id.eq(accountId));
    }

    /**
     * Same chain as the direct-tag query, but reached through the device's zone. Inner joins drop
     * devices without a zone and zones without tags.
     */
    private static JPQLQuery<DeviceEntity> devicesThatBelongToZoneThatIsTaggedBySameTagsAsAccount(Long accountId) {
        val tag = QTagEntity.tagEntity;
        val zone = QZoneEntity.zoneEntity;
        val deviceWithTags = deviceEntity;
        val systemAccount = QSystemAccountEntity.systemAccountEntity;
        val accountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;

        return JPAExpressions
                .selectFrom(deviceWithTags)
                .innerJoin(deviceWithTags.zone, zone)
                .innerJoin(zone.tags, tag)
                .innerJoin(tag.accounts, accountToTag)
                .innerJoin(accountToTag.account, systemAccount)
                .where(systemAccount.id.eq(accountId));
    }

    /**
     * A PathBuilder over the entity's type and metadata resolves sort properties by their string
     * name. Each Sort.Order becomes one specifier, kept in sort order, with its direction mapped
     * to Order by enum name. An unsorted pageable yields an empty collection.
     */
    public static <B> Collection<OrderSpecifier<?>> convert(@NonNull EntityPathBase<B> pathBase, @NonNull Pageable pageable) {
        Collection<OrderSpecifier<?>> orderSpecifiers = new ArrayList<>();
        PathBuilder<B> entityPath = new PathBuilder<>(pathBase.getType(), pathBase.getMetadata());

        pageable.getSort().iterator().forEachRemaining(order -> {
            @SuppressWarnings("rawtypes")
            PathBuilder<Object> path = entityPath.get(order.getProperty());
            orderSpecifiers.add(new OrderSpecifier(Order.valueOf(order.getDirection().name()), path));
        });

        return orderSpecifiers;
    }
}

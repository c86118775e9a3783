/*
 * Builds QueryDSL subqueries and boolean expressions that find a device's tags, its dynamic backup
 * filters and its comments, each tied to the outer device through the passed-in path's id or type.
 * A tag reaches a device in one of two ways: joined directly through the tag's devices collection,
 * or through a zone that holds both the tag and the device. Most predicates here OR those two
 * subqueries together. The CaseBuilder methods turn EXISTS predicates into TRUE/FALSE values that
 * a caller can select as columns. Nothing runs here: callers embed the returned expressions in
 * their own device queries.
 */
package net.dravevan.service.device.query;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.EnumExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collection;

import net.dravevan.data.schema.device.DeviceJobStatus;
import net.dravevan.data.schema.comment.QCommentEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.backup.filter.QDynamicBackupFilterEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;
import net.dravevan.data.schema.tag.TagEntity;

import static com.querydsl.core.types.dsl.Expressions.FALSE;
import static com.querydsl.core.types.dsl.Expressions.TRUE;
import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static com.querydsl.core.types.dsl.Expressions.asNumber;

/**
 * Stateless holder; every method is static and returns an unexecuted expression.
 */
public class DeviceQueryDSLUtils {

    /**
     * The device is joined under its own alias and matched to the outer path only by id, e.g.
     * outer device 7 yields the id of each tag whose devices include 7.
     */
    public static JPQLQuery<Long> getDeviceDirectTags(QDeviceEntity device) {
        QDeviceEntity qDevice = new QDeviceEntity("directlyTaggedDevice");

        return JPAExpressions
                .select(QTagEntity.tagEntity.id)
                .from(QTagEntity.tagEntity)
                .join(QTagEntity.tagEntity.devices, qDevice)
                .where(qDevice.id.eq(device.id));
    }

    /**
     * Like getDeviceDirectTags, but tags in the given collection are filtered out by entity
     * comparison before their ids are selected.
     */
    public static JPQLQuery<Long> getDeviceDirectTagsExcept(final QDeviceEntity device,
                                                            final Collection<TagEntity> tags) {
        QDeviceEntity qDevice = new QDeviceEntity("directlyTaggedDevice");

        return JPAExpressions
                .select(QTagEntity.tagEntity.id)
                .from(QTagEntity.tagEntity)
                .join(QTagEntity.tagEntity.devices, qDevice)
                .where(qDevice.id.eq(device.id), QTagEntity.tagEntity.notIn(tags));
    }

    /**
     * Goes through zones rather than tags: a tag is returned when some zone holds both it and the
     * device, so a tag held by two of the device's zones appears twice, which IN and EXISTS
     * ignore.
     */
    public static JPQLQuery<Long> getDeviceZoneTags(QDeviceEntity device) {
        QTagEntity qZoneDeviceTag = new QTagEntity("deviceZoneTag");
        QDeviceEntity qZoneDevice = new QDeviceEntity("zoneDevice");

        return JPAExpressions
                .select(qZoneDeviceTag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, qZoneDeviceTag)
                .join(QZoneEntity.zoneEntity.devices, qZoneDevice)
                .where(qZoneDevice.id.eq(device.id));
    }

    /**
     * Same zone path as getDeviceZoneTags, with the given tags excluded.
     */
    public static JPQLQuery<Long> getDeviceZoneTagsExcept(final QDeviceEntity device,
                                                          final Collection<TagEntity> tags) {
        QTagEntity qZoneDeviceTag = new QTagEntity("deviceZoneTag");
        QDeviceEntity qZoneDevice = new QDeviceEntity("zoneDevice");

        return JPAExpressions
                .select(qZoneDeviceTag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, qZoneDeviceTag)
                .join(QZoneEntity.zoneEntity.devices, qZoneDevice)
                .where(qZoneDevice.id.eq(device.id), qZoneDeviceTag.notIn(tags));
    }

    /**
     * A filter matches when any of its tags is among the device's direct or zone tags; a filter
     * sharing several tags yields its id once per matching join row.
     */
    public static JPQLQuery<Long> getDeviceDynamicBackupFiltersByTags(QDeviceEntity device) {
        QDynamicBackupFilterEntity dynamicBackupFilter = new QDynamicBackupFilterEntity("dynamicBackupFilter");
        QTagEntity tags = new QTagEntity("dynamicBackupFilterTags");

        return JPAExpressions
                .select(dynamicBackupFilter.id)
                .from(dynamicBackupFilter)
                .join(dynamicBackupFilter.tags, tags)
                .where(anyOf(
                        tags.id.in(getDeviceDirectTags(device)),
                        tags.id.in(getDeviceZoneTags(device))));
    }

    /**
     * Matches filters whose deviceTypes collection contains the outer device's type, regardless of
     * tags.
     */
    public static JPQLQuery<Long> getDeviceDynamicBackupFiltersByDeviceType(QDeviceEntity device) {
        QDynamicBackupFilterEntity dynamicBackupFilter = new QDynamicBackupFilterEntity("dynamicBackupFilterByType");

        return JPAExpressions
                .select(dynamicBackupFilter.id)
                .from(dynamicBackupFilter)
                .where(dynamicBackupFilter.deviceTypes.any().eq(device.type));
    }

    /**
     * Scans the tag table once and keeps tags found by either subquery, so a tag applied both
     * directly and by zone is listed once.
     */
    public static JPQLQuery<Long> getDeviceTags(QDeviceEntity device) {
        return JPAExpressions
                .select(QTagEntity.tagEntity.id)
                .from(QTagEntity.tagEntity)
                .where(anyOf(
                        QTagEntity.tagEntity.id.in(getDeviceDirectTags(device)),
                        QTagEntity.tagEntity.id.in(getDeviceZoneTags(device))));
    }

    /**
     * asNumber turns the constant id into an expression so it can stand on the left of IN.
     */
    public static BooleanExpression isTagAppliedOnDeviceDirectly(QDeviceEntity device, long tagID) {
        return asNumber(tagID).in(getDeviceDirectTags(device));
    }

    public static BooleanExpression isTagNotAppliedOnDeviceDirectly(QDeviceEntity device, long tagID) {
        return isTagAppliedOnDeviceDirectly(device, tagID).not();
    }

    public static BooleanExpression isTagAppliedOnDeviceByZone(QDeviceEntity device, long tagID) {
        return asNumber(tagID).in(getDeviceZoneTags(device));
    }

    public static BooleanExpression isTagNotAppliedOnDeviceByZone(QDeviceEntity device, long tagID) {
        return isTagAppliedOnDeviceByZone(device, tagID).not();
    }

    /**
     * Applied if either path holds the tag.
     */
    public static BooleanExpression isTagAppliedOnDevice(QDeviceEntity device, long tagID) {
        return anyOf(
                isTagAppliedOnDeviceDirectly(device, tagID),
                isTagAppliedOnDeviceByZone(device, tagID));
    }

    /**
     * Negation of isTagAppliedOnDevice by De Morgan: the tag must be missing from both paths.
     */
    public static BooleanExpression isTagNotAppliedOnDevice(QDeviceEntity device, long tagID) {
        return allOf(
                isTagNotAppliedOnDeviceDirectly(device, tagID),
                isTagNotAppliedOnDeviceByZone(device, tagID));
    }

    /**
     * Wraps the predicate in CASE so an untagged device yields FALSE as a selectable value.
     */
    public static BooleanExpression deviceTagsExpression(QDeviceEntity device) {
        return new CaseBuilder()
                .when(isDeviceTagged(device))
                .then((Predicate) TRUE)
                .otherwise(FALSE);
    }

    /**
     * Unmanaged devices report the literal 'UNKNOWN' whatever lastJobStatus holds; a null managed
     * flag also falls through to that branch, since isTrue fails on null.
     */
    public static EnumExpression<DeviceJobStatus> deviceLastJobStatusExpression(QDeviceEntity device) {
        return new CaseBuilder()
                .when(device.managed.isTrue())
                .then(device.lastJobStatus)
                .otherwise(Expressions.enumTemplate(DeviceJobStatus.class, "'UNKNOWN'"));
    }

    /**
     * True as soon as one direct or one zone tag exists for the device.
     */
    public static BooleanExpression isDeviceTagged(QDeviceEntity device) {
        return anyOf(
                isDeviceTaggedDirectly(device),
                isDeviceTaggedByZone(device));
    }

    private static BooleanExpression isDeviceTaggedDirectly(QDeviceEntity device) {
        return getDeviceDirectTags(device).exists();
    }

    private static BooleanExpression isDeviceTaggedByZone(QDeviceEntity device) {
        return getDeviceZoneTags(device).exists();
    }

    /**
     * Same CASE pattern as deviceTagsExpression, over the backup-filter check.
     */
    public static BooleanExpression deviceDynamicBackupFiltersExpression(QDeviceEntity device) {
        return new CaseBuilder()
                .when(hasDynamicBackupFilters(device))
                .then((Predicate) TRUE)
                .otherwise(FALSE);
    }

    /**
     * A device has filters if one reaches it by tag or one lists its device type.
     */
    private static BooleanExpression hasDynamicBackupFilters(QDeviceEntity device) {
        return anyOf(
                getDeviceDynamicBackupFiltersByTags(device).exists(),
                getDeviceDynamicBackupFiltersByDeviceType(device).exists());
    }

    /**
     * Same CASE pattern, over the comment check.
     */
    public static BooleanExpression deviceCommentsExpression(QDeviceEntity device) {
        return new CaseBuilder()
                .when(hasComments(device))
                .then((Predicate) TRUE)
                .otherwise(FALSE);
    }

    private static BooleanExpression hasComments(QDeviceEntity device) {
        // Named alias so the subquery's comment path is separate from any comment path in the
        // outer query.
        QCommentEntity comment = new QCommentEntity("deviceComment");

        return JPAExpressions
                .select(comment.id)
                .from(comment)
                .where(comment.device.id.eq(device.id))
                .exists();
    }
}

package net.dravevan.service.device.query;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.EnumExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collection;

import net.dravevan.data.schema.device.DeviceJobStatus;
import net.dravevan.schema.QComment;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QDynamicBackupFilter;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.Tag;

import static com.querydsl.core.types.dsl.Expressions.FALSE;
import static com.querydsl.core.types.dsl.Expressions.TRUE;
import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static com.querydsl.core.types.dsl.Expressions.asNumber;

/**
 * Static helpers that build QueryDSL subqueries and boolean expressions correlated to the given
 * device path. Nothing here is executed; callers embed the results in their own queries.
 */
public class DeviceQueryDSLUtils {

    public static JPQLQuery<Long> getDeviceDirectTags(QDevice device) {
        // The joined device gets its own alias so that it stays separate from the outer device
        // path. The outer device is linked only through the id equality below.
        QDevice qDevice = new QDevice("directlyTaggedDevice");

        return JPAExpressions
                .select(QTag.tag.id)
                .from(QTag.tag)
                .join(QTag.tag.devices, qDevice)
                .where(qDevice.id.eq(device.id));
    }

    /**
     * Like getDeviceDirectTags, but leaves out the given tags. The tags are compared as entities,
     * while ids are still what is selected.
     */
    public static JPQLQuery<Long> getDeviceDirectTagsExcept(final QDevice device,
                                                            final Collection<Tag> tags) {
        QDevice qDevice = new QDevice("directlyTaggedDevice");

        return JPAExpressions
                .select(QTag.tag.id)
                .from(QTag.tag)
                .join(QTag.tag.devices, qDevice)
                .where(qDevice.id.eq(device.id), QTag.tag.notIn(tags));
    }

    /**
     * Tags a device inherits from any zone it belongs to. These are separate from the tags
     * attached to the device itself.
     */
    public static JPQLQuery<Long> getDeviceZoneTags(QDevice device) {
        // Both aliases are distinct from the default ones so that the subquery does not bind to
        // the outer query's tag or device.
        QTag qZoneDeviceTag = new QTag("deviceZoneTag");
        QDevice qZoneDevice = new QDevice("zoneDevice");

        return JPAExpressions
                .select(qZoneDeviceTag.id)
                .from(QZone.zone)
                .join(QZone.zone.tags, qZoneDeviceTag)
                .join(QZone.zone.devices, qZoneDevice)
                .where(qZoneDevice.id.eq(device.id));
    }

    public static JPQLQuery<Long> getDeviceZoneTagsExcept(final QDevice device,
                                                          final Collection<Tag> tags) {
        QTag qZoneDeviceTag = new QTag("deviceZoneTag");
        QDevice qZoneDevice = new QDevice("zoneDevice");

        return JPAExpressions
                .select(qZoneDeviceTag.id)
                .from(QZone.zone)
                .join(QZone.zone.tags, qZoneDeviceTag)
                .join(QZone.zone.devices, qZoneDevice)
                .where(qZoneDevice.id.eq(device.id), qZoneDeviceTag.notIn(tags));
    }

    /**
     * Matches a filter when at least one of its tags is on the device, either directly or via a
     * zone. A filter with several matching tags yields its id more than once, which does not
     * matter for IN or EXISTS.
     */
    public static JPQLQuery<Long> getDeviceDynamicBackupFiltersByTags(QDevice device) {
        QDynamicBackupFilter dynamicBackupFilter = new QDynamicBackupFilter("dynamicBackupFilter");
        QTag tags = new QTag("dynamicBackupFilterTags");

        return JPAExpressions
                .select(dynamicBackupFilter.id)
                .from(dynamicBackupFilter)
                .join(dynamicBackupFilter.tags, tags)
                .where(anyOf(
                        tags.id.in(getDeviceDirectTags(device)),
                        tags.id.in(getDeviceZoneTags(device))));
    }

    /**
     * Matches filters whose device type list contains this device's type.
     */
    public static JPQLQuery<Long> getDeviceDynamicBackupFiltersByDeviceType(QDevice device) {
        QDynamicBackupFilter dynamicBackupFilter = new QDynamicBackupFilter("dynamicBackupFilterByType");

        return JPAExpressions
                .select(dynamicBackupFilter.id)
                .from(dynamicBackupFilter)
                .where(dynamicBackupFilter.deviceTypes.any().eq(device.type));
    }

    /**
     * Union of direct and zone tags. Selecting from the tag table yields each id once, even when a
     * tag is both direct and zone-derived.
     */
    public static JPQLQuery<Long> getDeviceTags(QDevice device) {
        return JPAExpressions
                .select(QTag.tag.id)
                .from(QTag.tag)
                .where(anyOf(
                        QTag.tag.id.in(getDeviceDirectTags(device)),
                        QTag.tag.id.in(getDeviceZoneTags(device))));
    }

    public static BooleanExpression isTagAppliedOnDeviceDirectly(QDevice device, long tagID) {
        // asNumber wraps the constant so it can stand on the left side of IN.
        return asNumber(tagID).in(getDeviceDirectTags(device));
    }

    public static BooleanExpression isTagNotAppliedOnDeviceDirectly(QDevice device, long tagID) {
        return isTagAppliedOnDeviceDirectly(device, tagID).not();
    }

    public static BooleanExpression isTagAppliedOnDeviceByZone(QDevice device, long tagID) {
        return asNumber(tagID).in(getDeviceZoneTags(device));
    }

    public static BooleanExpression isTagNotAppliedOnDeviceByZone(QDevice device, long tagID) {
        return isTagAppliedOnDeviceByZone(device, tagID).not();
    }

    public static BooleanExpression isTagAppliedOnDevice(QDevice device, long tagID) {
        return anyOf(
                isTagAppliedOnDeviceDirectly(device, tagID),
                isTagAppliedOnDeviceByZone(device, tagID));
    }

    /**
     * Built as neither direct nor by zone. This is the exact negation of isTagAppliedOnDevice.
     */
    public static BooleanExpression isTagNotAppliedOnDevice(QDevice device, long tagID) {
        return allOf(
                isTagNotAppliedOnDeviceDirectly(device, tagID),
                isTagNotAppliedOnDeviceByZone(device, tagID));
    }

    /**
     * The EXISTS check is wrapped in CASE so it yields a TRUE/FALSE value rather than only a
     * predicate.
     */
    public static BooleanExpression deviceTagsExpression(QDevice device) {
        return new CaseBuilder()
                .when(isDeviceTagged(device))
                .then(TRUE)
                .otherwise(FALSE);
    }

    /**
     * Unmanaged devices always report UNKNOWN, whatever lastJobStatus holds.
     */
    public static EnumExpression<DeviceJobStatus> deviceLastJobStatusExpression(QDevice device) {
        return new CaseBuilder()
                .when(device.managed.isTrue())
                .then(device.lastJobStatus)
                .otherwise(Expressions.enumTemplate(DeviceJobStatus.class, "'UNKNOWN'"));
    }

    public static BooleanExpression isDeviceTagged(QDevice device) {
        return anyOf(
                isDeviceTaggedDirectly(device),
                isDeviceTaggedByZone(device));
    }

    private static BooleanExpression isDeviceTaggedDirectly(QDevice device) {
        return getDeviceDirectTags(device).exists();
    }

    private static BooleanExpression isDeviceTaggedByZone(QDevice device) {
        return getDeviceZoneTags(device).exists();
    }

    public static BooleanExpression deviceDynamicBackupFiltersExpression(QDevice device) {
        return new CaseBuilder()
                .when(hasDynamicBackupFilters(device))
                .then(TRUE)
                .otherwise(FALSE);
    }

    /**
     * True when any filter applies through a tag or through the device type.
     */
    private static BooleanExpression hasDynamicBackupFilters(QDevice device) {
        return anyOf(
                getDeviceDynamicBackupFiltersByTags(device).exists(),
                getDeviceDynamicBackupFiltersByDeviceType(device).exists());
    }

    public static BooleanExpression deviceCommentsExpression(QDevice device) {
        return new CaseBuilder()
                .when(hasComments(device))
                .then(TRUE)
                .otherwise(FALSE);
    }

    private static BooleanExpression hasComments(QDevice device) {
        // A dedicated alias keeps this correlated subquery apart from any comment path in the
        // outer query.
        QComment comment = new QComment("deviceComment");

        return JPAExpressions
                .select(comment.id)
                .from(comment)
                .where(comment.device.id.eq(device.id))
                .exists();
    }
}

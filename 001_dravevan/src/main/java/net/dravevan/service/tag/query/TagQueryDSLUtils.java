package net.dravevan.service.tag.query;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import net.dravevan.schema.QDevice;
import net.dravevan.schema.QPushPreset;
import net.dravevan.schema.QSystemAccountToTag;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;

public class TagQueryDSLUtils
{
    /**
     * Returns the Ids of tags that are assigned to a device.
     *
     * @param deviceId The Id of the device.
     * @return A query object that contains the Ids of the tags that are assigned to the device.
     */
    public static JPQLQuery<Long> getDeviceDirectTags(final long deviceId)
    {
        var deviceTag = new QTag("deviceDirectTag");

        return JPAExpressions
                .select(deviceTag.id)
                .from(QDevice.device)
                .join(QDevice.device.tags, deviceTag)
                .where(QDevice.device.id.eq(deviceId));
    }

    /**
     * Returns the Ids of tags that are assigned to a device by zones.
     *
     * @param deviceId The Id of the device.
     * @return A query object that contains the Ids of the tags that are assigned to the device.
     */
    public static JPQLQuery<Long> getDeviceZoneTags(final long deviceId)
    {
        var zoneTag = new QTag("deviceZoneTag");
        var zoneDevice = new QDevice("zoneDevice");

        return JPAExpressions
                .select(zoneTag.id)
                .from(QZone.zone)
                .join(QZone.zone.tags, zoneTag)
                .join(QZone.zone.devices, zoneDevice)
                .where(zoneDevice.id.eq(deviceId));
    }

    /**
     * Returns the Ids of tags that are assigned to a zone.
     *
     * @param zoneId The Id of the zone.
     * @return A query object that contains the Ids of the tags that are assigned to the zone.
     */
    public static JPQLQuery<Long> getZoneTags(final long zoneId)
    {
        var tag = new QTag("zoneTag");

        return JPAExpressions
                .select(tag.id)
                .from(QZone.zone)
                .join(QZone.zone.tags, tag)
                .where(QZone.zone.id.eq(zoneId));
    }

    public static JPQLQuery<Long> getPushPresetTags(long pushPresetId)
    {
        var tag = new QTag("pushPresetTag");

        return JPAExpressions
                .select(tag.id)
                .from(QPushPreset.pushPreset)
                .join(QPushPreset.pushPreset.tagTargets, tag)
                .where(QPushPreset.pushPreset.id.eq(pushPresetId));
    }

    /**
     * Gets a query that includes rows from the {@code tag} table where a specified tag exist in the join between
     * devices and tags.
     *
     * @param tag The tag which should exist in the join between devices and tags.
     * @param deviceId The device from which to take the devices and tags to join between.
     *
     * @return A resulting predicate containing existing or not existing condition between the specified tag object and
     * a new "join" between the tags that are assigned directly to the device.
     */
    public static BooleanExpression isTagAppliedOnDeviceDirectly(QTag tag, long deviceId) {
        return tag.id.in(TagQueryDSLUtils.getDeviceDirectTags(deviceId));
    }

    /**
     * Gets a query that includes rows from the {@code tag} table where a specified tag exist in the join between
     * devices and tags.
     *
     * @param tag The tag which should exist in the join between devices and tags.
     * @param deviceId The device from which to take the devices and tags to join between.
     *
     * @return A resulting predicate containing existing or not existing condition between the specified tag object and
     * a new "join" between the tags that are assigned to the device by zones.
     */
    public static BooleanExpression isTagAppliedOnDeviceByZone(QTag tag, long deviceId) {
        return tag.id.in(TagQueryDSLUtils.getDeviceZoneTags(deviceId));
    }

    /**
     * Gets a query that includes rows from the {@code tag} table where a specified tag exist in the join between
     * devices and tags.
     *
     * @param tag The tag which should exist in the join between devices and tags.
     * @param deviceId The device from which to take the devices and tags to join between.
     *
     * @return A resulting predicate containing existing or not existing condition between the specified tag object and
     * a new "join" between the tags that are assigned directly or by zones to a device.
     */
    public static BooleanExpression isTagAppliedOnDevice(QTag tag, long deviceId) {
        return Expressions.anyOf(
                TagQueryDSLUtils.isTagAppliedOnDeviceDirectly(tag, deviceId),
                TagQueryDSLUtils.isTagAppliedOnDeviceByZone(tag, deviceId)
        );
    }

    /**
     * Gets a query that includes rows from the {@code tag} table where a specified tag does not exist in the join
     * between devices and tags.
     *
     * @param tag The tag which should exist in the join between devices and tags.
     * @param deviceId The device from which to take the devices and tags to join between.
     *
     * @return A resulting predicate containing existing or not existing condition between the specified tag object and
     * a new "join" between the tags that are assigned directly to a device.
     */
    public static BooleanExpression isTagNotAppliedOnDeviceDirectly(QTag tag, long deviceId) {
        return tag.id.notIn(TagQueryDSLUtils.getDeviceDirectTags(deviceId));
    }

    /**
     * Gets a query that includes rows from the {@code tag} table where a specified tag does not exist in the join
     * between devices and tags.
     *
     * @param tag The tag which should exist in the join between devices and tags.
     * @param deviceId The device from which to take the devices and tags to join between.
     *
     * @return A resulting predicate containing existing or not existing condition between the specified tag object and
     * a new "join" between the tags that are assigned by zones to a device.
     */
    public static BooleanExpression isTagNotAppliedOnDeviceByZone(QTag tag, long deviceId) {
        return tag.id.notIn(TagQueryDSLUtils.getDeviceZoneTags(deviceId));
    }

    /**
     * Gets a query that includes rows from the {@code tag} table where a specified tag does not exist in the join
     * between devices and tags.
     *
     * @param tag The tag which should exist in the join between devices and tags.
     * @param deviceId The device from which to take the devices and tags to join between.
     *
     * @return A resulting predicate containing existing or not existing condition between the specified tag object and
     * a new "join" between the tags that are assigned neither directly, nor by zones to a device.
     */
    public static BooleanExpression isTagNotAppliedOnDevice(QTag tag, long deviceId) {
        return Expressions.allOf(
                TagQueryDSLUtils.isTagNotAppliedOnDeviceDirectly(tag, deviceId),
                TagQueryDSLUtils.isTagNotAppliedOnDeviceByZone(tag, deviceId)
        );
    }

    /**
     * Returns the number of devices directly tagged by the tag.
     *
     * @param tag The tag for which the number of devices directly tagged should be counted.
     * @return A query object with the number of devices directly tagged.
     */
    public static JPQLQuery<Integer> countDirectlyTaggedDevices(QTag tag)
    {
        var qSubTag = new QTag("devicesTaggedDirectlyTag");
        var qSubDevice = QDevice.device;

        return JPAExpressions
                .select(qSubDevice.id.count().intValue())
                .from(qSubTag)
                .join(qSubTag.devices, qSubDevice)
                .where(qSubTag.id.eq(tag.id));
    }

    /**
     * Returns the number of devices tagged by the tag by zones.
     *
     * @param tag The tag for which the number of devices tagged by zones should be counted.
     * @return A query object with the number of devices tagged by zones.
     */
    public static JPQLQuery<Integer> countByZoneTaggedDevices(QTag tag)
    {
        var qSubTag = new QTag("byZoneTaggedDevicesTag");
        var qSubDevice = QDevice.device;
        var qSubZone = QZone.zone;

        return JPAExpressions
                .select(qSubDevice.id.count().intValue())
                .from(qSubTag)
                .join(qSubTag.zones, qSubZone)
                .join(qSubZone.devices, qSubDevice)
                .where(qSubTag.id.eq(tag.id));
    }

    /**
     * Returns the number of the push presets tagged by the tag.
     *
     * @param tag The tag for which the number of tagged push presets should be counted.
     * @return A query object with the number of tagged push presets.
     */
    public static JPQLQuery<Integer> countTaggedPushPresets(QTag tag)
    {
        return JPAExpressions
                .select(QPushPreset.pushPreset.id.count().intValue())
                .from(QPushPreset.pushPreset)
                .where(QPushPreset.pushPreset.tagTargets.any().id.eq(tag.id));
    }

    /**
     * Returns the number of the system accounts tagged by the tag.
     *
     * @param tag The tag for which the number of tagged system accounts should be counted.
     * @return A query object with the number of tagged system accounts.
     */
    public static JPQLQuery<Integer> countTaggedAccounts(QTag tag)
    {
        return JPAExpressions
                .select(QSystemAccountToTag.systemAccountToTag.id.count().intValue())
                .from(QSystemAccountToTag.systemAccountToTag)
                .where(QSystemAccountToTag.systemAccountToTag.tag.id.eq(tag.id));
    }

    public static JPQLQuery<Long> getAccountTags(long accountId)
    {
        var systemAccountToTag = QSystemAccountToTag.systemAccountToTag;

        return JPAExpressions
                .select(systemAccountToTag.tag.id)
                .from(systemAccountToTag)
                .where(systemAccountToTag.account.id.eq(accountId));
    }

    public static BooleanExpression isTagAppliedOnAccount(QTag tag, long accountId)
    {
        return tag.id.in(TagQueryDSLUtils.getAccountTags(accountId));
    }

    public static BooleanExpression isTagNotAppliedOnAccount(QTag tag, long accountId)
    {
        return tag.id.notIn(TagQueryDSLUtils.getAccountTags(accountId));
    }

    public static BooleanExpression isTagAppliedOnZone(QTag tag, long zoneId)
    {
        return tag.id.in(TagQueryDSLUtils.getZoneTags(zoneId));
    }

    public static BooleanExpression isTagNotAppliedOnZone(QTag tag, long zoneId)
    {
        return tag.id.notIn(TagQueryDSLUtils.getZoneTags(zoneId));
    }

    public static SimpleExpression<String> tagSourceExpression(QTag tag, long deviceId)
    {
        return new CaseBuilder()
                .when(Expressions.allOf(
                        TagQueryDSLUtils.isTagAppliedOnDeviceDirectly(tag, deviceId),
                        TagQueryDSLUtils.isTagAppliedOnDeviceByZone(tag, deviceId)
                ))
                .then("Direct / Zone")
                .when(TagQueryDSLUtils.isTagAppliedOnDeviceByZone(tag, deviceId))
                .then("Zone")
                .otherwise("Direct");
    }

    public static BooleanExpression isTagAppliedOnPushPreset(QTag tag, long pushPresetId)
    {
        return tag.id.in(TagQueryDSLUtils.getPushPresetTags(pushPresetId));
    }

    public static BooleanExpression isTagNotAppliedOnPushPreset(QTag tag, long pushPresetId)
    {
        return tag.id.notIn(TagQueryDSLUtils.getPushPresetTags(pushPresetId));
    }
}

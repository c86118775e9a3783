package net.dravevan.service.tag.query;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.job.push.QPushPresetEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;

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
        var deviceTag = new QTagEntity("deviceDirectTag");

        return JPAExpressions
                .select(deviceTag.id)
                .from(QDeviceEntity.deviceEntity)
                .join(QDeviceEntity.deviceEntity.tags, deviceTag)
                .where(QDeviceEntity.deviceEntity.id.eq(deviceId));
    }

    /**
     * Returns the Ids of tags that are assigned to a device by zones.
     *
     * @param deviceId The Id of the device.
     * @return A query object that contains the Ids of the tags that are assigned to the device.
     */
    public static JPQLQuery<Long> getDeviceZoneTags(final long deviceId)
    {
        var zoneTag = new QTagEntity("deviceZoneTag");
        var zoneDevice = new QDeviceEntity("zoneDevice");

        return JPAExpressions
                .select(zoneTag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, zoneTag)
                .join(QZoneEntity.zoneEntity.devices, zoneDevice)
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
        var tag = new QTagEntity("zoneTag");

        return JPAExpressions
                .select(tag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, tag)
                .where(QZoneEntity.zoneEntity.id.eq(zoneId));
    }

    public static JPQLQuery<Long> getPushPresetTags(long pushPresetId)
    {
        var tag = new QTagEntity("pushPresetTag");

        return JPAExpressions
                .select(tag.id)
                .from(QPushPresetEntity.pushPresetEntity)
                .join(QPushPresetEntity.pushPresetEntity.tagTargets, tag)
                .where(QPushPresetEntity.pushPresetEntity.id.eq(pushPresetId));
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
    public static BooleanExpression isTagAppliedOnDeviceDirectly(QTagEntity tag, long deviceId) {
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
    public static BooleanExpression isTagAppliedOnDeviceByZone(QTagEntity tag, long deviceId) {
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
    public static BooleanExpression isTagAppliedOnDevice(QTagEntity tag, long deviceId) {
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
    public static BooleanExpression isTagNotAppliedOnDeviceDirectly(QTagEntity tag, long deviceId) {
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
    public static BooleanExpression isTagNotAppliedOnDeviceByZone(QTagEntity tag, long deviceId) {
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
    public static BooleanExpression isTagNotAppliedOnDevice(QTagEntity tag, long deviceId) {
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
    public static JPQLQuery<Integer> countDirectlyTaggedDevices(QTagEntity tag)
    {
        var qSubTag = new QTagEntity("devicesTaggedDirectlyTag");
        var qSubDevice = QDeviceEntity.deviceEntity;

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
    public static JPQLQuery<Integer> countByZoneTaggedDevices(QTagEntity tag)
    {
        var qSubTag = new QTagEntity("byZoneTaggedDevicesTag");
        var qSubDevice = QDeviceEntity.deviceEntity;
        var qSubZone = QZoneEntity.zoneEntity;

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
    public static JPQLQuery<Integer> countTaggedPushPresets(QTagEntity tag)
    {
        return JPAExpressions
                .select(QPushPresetEntity.pushPresetEntity.id.count().intValue())
                .from(QPushPresetEntity.pushPresetEntity)
                .where(QPushPresetEntity.pushPresetEntity.tagTargets.any().id.eq(tag.id));
    }

    /**
     * Returns the number of the system accounts tagged by the tag.
     *
     * @param tag The tag for which the number of tagged system accounts should be counted.
     * @return A query object with the number of tagged system accounts.
     */
    public static JPQLQuery<Integer> countTaggedAccounts(QTagEntity tag)
    {
        return JPAExpressions
                .select(QSystemAccountToTagEntity.systemAccountToTagEntity.id.count().intValue())
                .from(QSystemAccountToTagEntity.systemAccountToTagEntity)
                .where(QSystemAccountToTagEntity.systemAccountToTagEntity.tag.id.eq(tag.id));
    }

    public static JPQLQuery<Long> getAccountTags(long accountId)
    {
        var systemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;

        return JPAExpressions
                .select(systemAccountToTag.tag.id)
                .from(systemAccountToTag)
                .where(systemAccountToTag.account.id.eq(accountId));
    }

    public static BooleanExpression isTagAppliedOnAccount(QTagEntity tag, long accountId)
    {
        return tag.id.in(TagQueryDSLUtils.getAccountTags(accountId));
    }

    public static BooleanExpression isTagNotAppliedOnAccount(QTagEntity tag, long accountId)
    {
        return tag.id.notIn(TagQueryDSLUtils.getAccountTags(accountId));
    }

    public static BooleanExpression isTagAppliedOnZone(QTagEntity tag, long zoneId)
    {
        return tag.id.in(TagQueryDSLUtils.getZoneTags(zoneId));
    }

    public static BooleanExpression isTagNotAppliedOnZone(QTagEntity tag, long zoneId)
    {
        return tag.id.notIn(TagQueryDSLUtils.getZoneTags(zoneId));
    }

    public static SimpleExpression<String> tagSourceExpression(QTagEntity tag, long deviceId)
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

    public static BooleanExpression isTagAppliedOnPushPreset(QTagEntity tag, long pushPresetId)
    {
        return tag.id.in(TagQueryDSLUtils.getPushPresetTags(pushPresetId));
    }

    public static BooleanExpression isTagNotAppliedOnPushPreset(QTagEntity tag, long pushPresetId)
    {
        return tag.id.notIn(TagQueryDSLUtils.getPushPresetTags(pushPresetId));
    }
}

/*
 * Querydsl path type for NmsAdvancedSettings, exposing the two enum priority properties plus the
 * inherited id and createTime for typed queries. The static nmsAdvancedSettings instance is the
 * default alias. QSyncPreset builds its advancedSettings property from this type through the path
 * constructor.
 */
package net.dravevan.data.schema.job.sync.preset;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

public class QNmsAdvancedSettings extends EntityPathBase<NmsAdvancedSettings> {

    private static final long serialVersionUID = 219131841L;

    public static final QNmsAdvancedSettings nmsAdvancedSettings = new QNmsAdvancedSettings("nmsAdvancedSettings");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * Property names given here must match the fields of NmsAdvancedSettings, or the built path
     * points at nothing.
     */
    public final EnumPath<ZabbixAddressPriority> zabbixAddressPriority = createEnum("zabbixAddressPriority", ZabbixAddressPriority.class);

    public final EnumPath<ZabbixDescriptionPriority> zabbixDescriptionPriority = createEnum("zabbixDescriptionPriority", ZabbixDescriptionPriority.class);

    public QNmsAdvancedSettings(String variable) {
        super(NmsAdvancedSettings.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes the type and metadata of an existing path, so the result addresses that same alias or
     * property instead of a new root.
     */
    public QNmsAdvancedSettings(Path<? extends NmsAdvancedSettings> path) {
        super(path.getType(), path.getMetadata());
    }

    public QNmsAdvancedSettings(PathMetadata metadata) {
        super(NmsAdvancedSettings.class, metadata);
    }

}

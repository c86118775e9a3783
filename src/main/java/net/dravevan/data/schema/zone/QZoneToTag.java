package net.dravevan.data.schema.zone;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.tag.QTagEntity;

/**
 * Query class for entities of type {@link net.dravevan.data.schema.zone.ZoneToTag}.
 */
public class QZoneToTag extends EntityPathBase<ZoneToTag> {

    /**
     * DIRECT2 makes the root path build tag and zone below; deeper paths depend on what is passed
     * down.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    private static final long serialVersionUID = 1395198076L;

    /**
     * the singleton instance of this query class
     */
    public static final QZoneToTag zoneToTag = new QZoneToTag("zoneToTag");

    public final QTagEntity tag;

    public final QZoneEntity zone;

    /**
     * instantiates this query class with the default variable
     */
    public QZoneToTag(String variable) {
        this(ZoneToTag.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    /**
     * instantiates this query class with a custom path
     */
    public QZoneToTag(Path<? extends ZoneToTag> path) {
        this(path.getType(), path.getMetadata(), PathInits
                .getFor(path.getMetadata(), INITS));
    }

    /**
     * instantiates this query class with custom metadata
     */
    public QZoneToTag(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    /**
     * instantiates this query class with custom metadata and inits
     */
    public QZoneToTag(PathMetadata metadata, PathInits inits) {
        this(ZoneToTag.class, metadata, inits);
    }

    /**
     * instantiates this query class with a custom entity type and inits
     */
    public QZoneToTag(Class<? extends ZoneToTag> type,
                      PathMetadata metadata,
                      PathInits inits) {
        super(type, metadata, inits);
        // inits.get hands the child the remaining init set, so the tag path's own nested paths are
        // limited by it.
        this.tag = inits
                .isInitialized("tag")
                ? new QTagEntity(forProperty("tag"), inits.get("tag"))
                : null;
        // The zone path gets passed-down inits, so its remoteCoreData and netxmsProxyData may be
        // null here even though they are built on QZoneEntity's root path.
        this.zone = inits
                .isInitialized("zone")
                ? new QZoneEntity(forProperty("zone"), inits.get("zone"))
                : null;
    }

}

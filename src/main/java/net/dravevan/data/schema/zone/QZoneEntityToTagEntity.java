package net.dravevan.data.schema.zone;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * Query class for entities of type {@link net.dravevan.data.schema.zone.ZoneEntityToTagEntity}.
 */
public class QZoneEntityToTagEntity extends EntityPathBase<ZoneEntityToTagEntity> {

    /**
     * Has only numeric id paths and no nested entity paths, so no PathInits are needed here.
     */
    private static final long serialVersionUID = 2048272860L;

    /**
     * the singleton instance of this query class
     */
    public static final QZoneEntityToTagEntity zoneEntityToTagEntity = new QZoneEntityToTagEntity("zoneEntityToTagEntity");

    /**
     * Plain Long paths holding ids, not links to the tag or zone query classes.
     */
    public final NumberPath<Long> tagId = createNumber("tagId", Long.class);

    public final NumberPath<Long> zoneId = createNumber("zoneId", Long.class);

    /**
     * instantiates this query class with the default variable
     */
    public QZoneEntityToTagEntity(String variable) {
        // Root path aliased by the given variable; the static instance uses "zoneToTag"'s sibling
        // naming, "zoneEntityToTagEntity".
        super(ZoneEntityToTagEntity.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * instantiates this query class with a custom path
     */
    public QZoneEntityToTagEntity(Path<? extends ZoneEntityToTagEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * instantiates this query class with custom metadata
     */
    public QZoneEntityToTagEntity(PathMetadata metadata) {
        super(ZoneEntityToTagEntity.class, metadata);
    }

}

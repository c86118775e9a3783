/*
 * Gives Querydsl paths for WidgetMetadataEntity, whose type parameter is bounded by Metadata. It
 * provides string paths for jsonValue, widgetClassName and widgetName, a nested
 * QSystemAccountEntity for account, and id and createTime from QAbstractEntity. A class literal
 * cannot carry a type argument, so WidgetMetadataEntity.class is cast to a raw Class to fit
 * EntityPathBase<WidgetMetadataEntity<? extends Metadata>>, and the annotation suppresses the
 * raw-type warnings.
 */
package net.dravevan.data.schema.system;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.account.QSystemAccountEntity;

/**
 * QWidgetMetadataEntity is a Querydsl query type for WidgetMetadataEntity<? extends Metadata>
 */
@SuppressWarnings("rawtypes")
public class QWidgetMetadataEntity extends EntityPathBase<WidgetMetadataEntity<? extends Metadata>> {

    private static final long serialVersionUID = -698521046L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QWidgetMetadataEntity widgetMetadataEntity = new QWidgetMetadataEntity("widgetMetadataEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final QSystemAccountEntity account;

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * A string path compares the stored text as a whole value, so the JSON structure inside it
     * cannot be reached by these paths.
     */
    public final StringPath jsonValue = createString("jsonValue");

    public final StringPath widgetClassName = createString("widgetClassName");

    public final StringPath widgetName = createString("widgetName");

    public QWidgetMetadataEntity(String variable) {
        this((Class) WidgetMetadataEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QWidgetMetadataEntity(Path<? extends WidgetMetadataEntity> path) {
        this((Class) path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QWidgetMetadataEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QWidgetMetadataEntity(PathMetadata metadata, PathInits inits) {
        this((Class) WidgetMetadataEntity.class, metadata, inits);
    }

    public QWidgetMetadataEntity(Class<? extends WidgetMetadataEntity<? extends Metadata>> type, PathMetadata metadata, PathInits inits) {
        super((Class) type, metadata, inits);
        // account receives inits.get("account"), the part of this path's inits that belongs to
        // that property, so how deep its own nested paths go depends on what remains of those
        // inits.
        this.account = inits.isInitialized("account") ? new QSystemAccountEntity(forProperty("account"), inits.get("account")) : null;
    }

}

/*
 * Gives type-safe Querydsl paths for ApiTokenEntity, one for each persistent property, each named
 * exactly as the entity field. id and createTime are taken from the shared QAbstractEntity, so
 * filters on them read the superclass columns.
 */
package net.dravevan.data.schema.system;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QApiTokenEntity is a Querydsl query type for ApiTokenEntity
 */
public class QApiTokenEntity extends EntityPathBase<ApiTokenEntity> {

    private static final long serialVersionUID = -998149482L;

    /**
     * Shared root instance whose variable name apiTokenEntity becomes the alias in queries built
     * from it, so using the entity twice in one query needs a second instance made with another
     * name.
     */
    public static final QApiTokenEntity apiTokenEntity = new QApiTokenEntity("apiTokenEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final BooleanPath allowAccessToCredentials = createBoolean("allowAccessToCredentials");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final StringPath description = createString("description");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath secret = createString("secret");

    public final StringPath token = createString("token");

    public final StringPath uuid = createString("uuid");

    public QApiTokenEntity(String variable) {
        super(ApiTokenEntity.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Reuses the type and metadata of an existing path, so this query type can wrap a path built
     * elsewhere.
     */
    public QApiTokenEntity(Path<? extends ApiTokenEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QApiTokenEntity(PathMetadata metadata) {
        super(ApiTokenEntity.class, metadata);
    }

}

/*
 * Querydsl path type for NmsCredentials, with string paths for username, password and token plus
 * the inherited id and createTime. The static nmsCredentials instance is the default alias, and
 * QSyncPreset builds its credentials property from this type.
 */
package net.dravevan.data.schema.job.sync.preset;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

public class QNmsCredentials extends EntityPathBase<NmsCredentials> {

    private static final long serialVersionUID = -1591783392L;

    public static final QNmsCredentials nmsCredentials = new QNmsCredentials("nmsCredentials");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * Each credential column gets its own StringPath, so queries can test it with comparisons or
     * null checks.
     */
    public final StringPath password = createString("password");

    public final StringPath token = createString("token");

    public final StringPath username = createString("username");

    public QNmsCredentials(String variable) {
        super(NmsCredentials.class, PathMetadataFactory.forVariable(variable));
    }

    public QNmsCredentials(Path<? extends NmsCredentials> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Used when this path hangs under a parent property, with the metadata naming that property.
     */
    public QNmsCredentials(PathMetadata metadata) {
        super(NmsCredentials.class, metadata);
    }

}

/*
 * Querydsl path type for NmsConnectionDetails, offering typed paths for address, port and the
 * certificate flag plus the inherited id and createTime. The static nmsConnectionDetails instance
 * is the default alias. QSyncPreset builds its connectionDetails property from this type.
 */
package net.dravevan.data.schema.job.sync.preset;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

public class QNmsConnectionDetails extends EntityPathBase<NmsConnectionDetails> {

    private static final long serialVersionUID = -2024212568L;

    public static final QNmsConnectionDetails nmsConnectionDetails = new QNmsConnectionDetails("nmsConnectionDetails");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final StringPath address = createString("address");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final NumberPath<Integer> port = createNumber("port", Integer.class);

    /**
     * BooleanPath over the primitive skipCertCheck field, usable directly in predicates such as
     * isTrue().
     */
    public final BooleanPath skipCertCheck = createBoolean("skipCertCheck");

    /**
     * Builds a new root alias from the variable name; two instances in one query need distinct
     * names.
     */
    public QNmsConnectionDetails(String variable) {
        super(NmsConnectionDetails.class, PathMetadataFactory.forVariable(variable));
    }

    public QNmsConnectionDetails(Path<? extends NmsConnectionDetails> path) {
        super(path.getType(), path.getMetadata());
    }

    public QNmsConnectionDetails(PathMetadata metadata) {
        super(NmsConnectionDetails.class, metadata);
    }

}

/*
 * Querydsl path type for the ImportHistoryJob entity, so queries can refer to its counters, error
 * text and importer fields with type checking instead of string names. The static importHistoryJob
 * instance is the default root alias. The three constructors build further instances from a
 * variable name, from an existing path, or from raw path metadata. Most properties are created on
 * this path by name, while createTime and id are taken from _super so they share the parent
 * entity's expressions.
 */
package net.dravevan.data.schema.job.sync;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

public class QImportHistoryJob extends EntityPathBase<ImportHistoryJob> {

    private static final long serialVersionUID = -611296955L;

    /**
     * Shared default alias; a query that uses this entity twice needs a second instance with
     * another variable name, or both sides resolve to the same alias.
     */
    public static final QImportHistoryJob importHistoryJob = new QImportHistoryJob("importHistoryJob");

    /**
     * Path over the fields of the parent entity, bound to this same root so inherited properties
     * resolve on the same alias as the ones below.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final NumberPath<Integer> alreadyPresentCount = createNumber("alreadyPresentCount", Integer.class);

    public final NumberPath<Integer> createdCount = createNumber("createdCount", Integer.class);

    public final NumberPath<Integer> createDeviceRejectedCount = createNumber("createDeviceRejectedCount", Integer.class);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final NumberPath<Integer> deletedDeviceCount = createNumber("deletedDeviceCount", Integer.class);

    public final StringPath error = createString("error");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final NumberPath<Integer> importedCount = createNumber("importedCount", Integer.class);

    public final StringPath importerSource = createString("importerSource");

    /**
     * The name given to createEnum must match the entity field, since Querydsl builds the property
     * path from that name.
     */
    public final EnumPath<net.dravevan.data.schema.job.sync.ImporterType> importerType = createEnum("importerType", net.dravevan.data.schema.job.sync.ImporterType.class);

    public final NumberPath<Integer> invalidAddressesCount = createNumber("invalidAddressesCount", Integer.class);

    public final NumberPath<Integer> updatedDeviceCount = createNumber("updatedDeviceCount", Integer.class);

    public final NumberPath<Integer> updateDeviceRejectedCount = createNumber("updateDeviceRejectedCount", Integer.class);

    public QImportHistoryJob(String variable) {
        super(ImportHistoryJob.class, PathMetadataFactory.forVariable(variable));
    }

    public QImportHistoryJob(Path<? extends ImportHistoryJob> path) {
        super(path.getType(), path.getMetadata());
    }

    public QImportHistoryJob(PathMetadata metadata) {
        super(ImportHistoryJob.class, metadata);
    }

}

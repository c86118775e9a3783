/*
 * Querydsl path metadata for PushAdvancedSettingsEntity, with typed paths for its credential,
 * timeout and prompt-matching columns plus the pushPreset link. The inherited id and createTime
 * come from _super, and the static instance is the default root. All constructors end in the last
 * one, which builds pushPreset only when the PathInits include it.
 */
package net.dravevan.data.schema.job.push;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

/**
 * QPushAdvancedSettingsEntity is a Querydsl query type for PushAdvancedSettingsEntity
 */
public class QPushAdvancedSettingsEntity extends EntityPathBase<PushAdvancedSettingsEntity> {

    private static final long serialVersionUID = -1770657030L;

    /**
     * With DIRECT2 the default root builds pushPreset and that path's own direct associations, two
     * levels down.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QPushAdvancedSettingsEntity pushAdvancedSettingsEntity = new QPushAdvancedSettingsEntity("pushAdvancedSettingsEntity");

    /**
     * The id and createTime fields below are the same path objects as these inherited ones.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final StringPath configurePassword = createString("configurePassword");

    public final NumberPath<Long> createTime = _super.createTime;

    public final StringPath enablePassword = createString("enablePassword");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final BooleanPath overrideCredentials = createBoolean("overrideCredentials");

    public final BooleanPath overrideTimeouts = createBoolean("overrideTimeouts");

    public final StringPath password = createString("password");

    public final EnumPath<PromptMatchingMode> promptMatchingMode = createEnum("promptMatchingMode", PromptMatchingMode.class);

    public final QPushPresetEntity pushPreset;

    /**
     * Typed as Integer, so comparisons against it in queries take int values.
     */
    public final NumberPath<Integer> timeout = createNumber("timeout", Integer.class);

    public final StringPath username = createString("username");

    public QPushAdvancedSettingsEntity(String variable) {
        this(PushAdvancedSettingsEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QPushAdvancedSettingsEntity(Path<? extends PushAdvancedSettingsEntity> path) {
        // A path already bound to a subtype or alias keeps its type and metadata.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QPushAdvancedSettingsEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QPushAdvancedSettingsEntity(PathMetadata metadata, PathInits inits) {
        this(PushAdvancedSettingsEntity.class, metadata, inits);
    }

    public QPushAdvancedSettingsEntity(Class<? extends PushAdvancedSettingsEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Left null when the inits exclude pushPreset; queries then cannot step from the settings
        // to the preset through this path.
        this.pushPreset = inits.isInitialized("pushPreset") ? new QPushPresetEntity(forProperty("pushPreset"), inits.get("pushPreset")) : null;
    }

}

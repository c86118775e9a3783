/*
 * Exposes the columns of a RADIUS server configuration as typed Querydsl paths for building
 * queries. A shared static instance covers the common case. Every constructor funnels into the
 * three-argument one, which also builds a QAbstractConfig view over the same metadata so the id,
 * creation time and group paths resolve against the same root.
 */
package net.dravevan.data.schema.account.radius;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractConfig;
import net.dravevan.data.schema.system.QGroupEntity;

import software.pritanor.dravevan.common.aaa.spi.data.RadiusAuthProtocol;

/**
 * QRadiusConfigEntity is a Querydsl query type for RadiusConfigEntity
 */
public class QRadiusConfigEntity extends EntityPathBase<RadiusConfigEntity> {

	private static final long serialVersionUID = -926988665;

	/**
	 * Default initialization depth, used when a constructor is given no explicit inits; the
	 * metadata and path constructors merge it with whatever inits are already attached to that
	 * metadata.
	 */
	private static final PathInits INITS = PathInits.DIRECT2;

	public static final QRadiusConfigEntity radiusConfigEntity = new QRadiusConfigEntity("radiusConfigEntity");

	/**
	 * Path view of the superclass columns, bound to the same type, metadata and inits as this
	 * instance.
	 */
	public final QAbstractConfig _super;

	public final NumberPath<Integer> acctPort = createNumber("acctPort", Integer.class);

	public final NumberPath<Integer> authPort = createNumber("authPort", Integer.class);

	public final EnumPath<software.pritanor.dravevan.common.aaa.spi.data.RadiusAuthProtocol> authProtocol = createEnum("authProtocol", software.pritanor.dravevan.common.aaa.spi.data.RadiusAuthProtocol.class);

	// inherited
	public final NumberPath<Long> createTime;

	public final BooleanPath enabled = createBoolean("enabled");

	// inherited
	public final net.dravevan.data.schema.system.QGroupEntity group;

	// inherited
	public final NumberPath<Long> id;

	public final StringPath serverAddress = createString("serverAddress");

	public final StringPath sharedSecret = createString("sharedSecret");

	public QRadiusConfigEntity(String variable) {
		this(RadiusConfigEntity.class, PathMetadataFactory.forVariable(variable), INITS);
	}

	public QRadiusConfigEntity(Path<? extends RadiusConfigEntity> path) {
		this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
	}

	public QRadiusConfigEntity(PathMetadata metadata) {
		this(metadata, PathInits.getFor(metadata, INITS));
	}

	public QRadiusConfigEntity(PathMetadata metadata, PathInits inits) {
		this(RadiusConfigEntity.class, metadata, inits);
	}

	public QRadiusConfigEntity(Class<? extends RadiusConfigEntity> type, PathMetadata metadata, PathInits inits) {
		super(type, metadata, inits);
		// _super must be assigned before the three inherited paths below, because those final
		// fields are read from it.
		this._super = new QAbstractConfig(type, metadata, inits);
		this.createTime = _super.createTime;
		this.group = _super.group;
		this.id = _super.id;
	}

}

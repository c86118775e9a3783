/*
 * Spring component that fulfils CommentMapper by copying only the scalar fields. toEntity fills a
 * new entity through setters, and toModel passes values to the all-arguments Comment constructor
 * with every relation null. A null argument gives back null in both directions.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.comment;

import net.dravevan.data.schema.comment.CommentEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.account_to_tag.SystemAccountToTag;
import software.pritanor.dravevan.persistence.spi.backup.Backup;
import software.pritanor.dravevan.persistence.spi.comment.Comment;
import software.pritanor.dravevan.persistence.spi.connector.ConnectorConfigGroup;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePassword;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;
import software.pritanor.dravevan.persistence.spi.system.ApiToken;
import software.pritanor.dravevan.persistence.spi.tag.Tag;
import software.pritanor.dravevan.persistence.spi.zone.Zone;

@Component
public class CommentMapperImpl implements CommentMapper {

	@Override
	public CommentEntity toEntity(Comment model) {
		// A null model gives a null entity rather than an empty one.
		if ( model == null ) {
			return null;
		}

		CommentEntity commentEntity = new CommentEntity();

		commentEntity.setId( model.getId() );
		commentEntity.setCreateTime( model.getCreateTime() );
		commentEntity.setText( model.getText() );

		return commentEntity;
	}

	@Override
	public Comment toModel(CommentEntity entity) {
		if ( entity == null ) {
			return null;
		}

		// Locals start as null and are then filled from the entity, so the constructor below gets
		// the entity's values unchanged, including any nulls.
		Long id = null;
		Long createTime = null;
		String text = null;

		id = entity.getId();
		createTime = entity.getCreateTime();
		text = entity.getText();

		// These twelve relation locals are never assigned, so each relation of the resulting model
		// is always null.
		SystemAccount owner = null;
		Backup backup = null;
		DeviceCredential deviceCredential = null;
		Schedule schedule = null;
		Device device = null;
		ApiToken token = null;
		Tag tag = null;
		SystemAccount account = null;
		CliModeChangePassword enablePassword = null;
		SystemAccountToTag accountToTag = null;
		ConnectorConfigGroup connectorConfigGroup = null;
		Zone zone = null;

		// Arguments are positional: id, createTime and text, then the twelve relations in this
		// order. The order must match the Comment constructor, or values land in the wrong fields
		// without any error.
		Comment comment = new Comment( id, createTime, text, owner, backup, deviceCredential, schedule, device, token, tag, account, enablePassword, accountToTag, connectorConfigGroup, zone );

		return comment;
	}
}

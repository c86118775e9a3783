/*
 * Reads and changes comments attached to many kinds of entity through a single CommentRepository.
 * Each hasComments overload counts the comments linked to one kind of target, and each getComments
 * overload returns one page of them; both pass straight through to the matching repository query.
 * saveComment and deleteComment write to the repository first. Only then do they build a
 * CommentEvent with ADD or REMOVE, stamp it with the acting user and publish it through the Spring
 * event publisher, so listeners hear about a change only after the repository call has returned
 * without an exception.
 */
package net.dravevan.service.priv.impl;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.ui.User;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.comment.CommentRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.comment.CommentEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.priv.PrivateCommentService;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntityOperation;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

@Slf4j
@AllArgsConstructor( access = AccessLevel.PACKAGE )
@Builder
public class PrivateCommentServiceImpl implements PrivateCommentService
{

   @NonNull
   private final ApplicationEventPublisher eventPublisher;
   @NonNull
   private final CommentRepository commentRepo;

   @Override
   public boolean hasComments( @NonNull BackupEntity backup )
   {
      // A count of zero gives false and any positive count, however large, gives true, so no
      // comment rows are loaded just to answer the question.
      return commentRepo.countAllByBackup( backup ) > 0;
   }

   @Override
   public boolean hasComments( @NonNull DeviceCredentialEntity deviceCredential )
   {
      return commentRepo.countAllByDeviceCredential( deviceCredential ) > 0;
   }

   @Override
   public boolean hasComments( @NonNull TagEntity tag )
   {
      return commentRepo.countAllByTag( tag ) > 0;
   }

   @Override
   public boolean hasComments( @NonNull ScheduleEntity schedule )
   {
      return commentRepo.countAllBySchedule( schedule ) > 0;
   }

   @Override
   public boolean hasComments( @NonNull DeviceEntity device )
   {
      return commentRepo.countAllByDevice( device ) > 0;
   }

   @Override
   public boolean hasComments( @NonNull ApiTokenEntity token )
   {
      return commentRepo.countAllByToken( token ) > 0;
   }

   @Override
   public boolean hasComments( @NonNull SystemAccountEntity account )
   {
      return commentRepo.countAllByAccount( account ) > 0;
   }

   @Override
   public boolean hasComments( @NonNull CliModeChangePasswordEntity cliModeChangePassword )
   {
      // The password target is looked up through the repository's EnablePassword query, not one
      // named after the entity type.
      return commentRepo.countAllByEnablePassword( cliModeChangePassword ) > 0;
   }

   @Override
   public boolean hasComments( @NonNull SystemAccountToTagEntity accToTag )
   {
      return commentRepo.countAllByAccountToTag( accToTag ) > 0;
   }

   @Override
   public boolean hasComments( ConnectorConfigGroupEntity conToTag )
   {
      return commentRepo.countAllByConnectorConfigGroup( conToTag ) > 0;
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final BackupEntity backup, @NonNull final Pageable pageable )
   {
      // Page number, page size and sort all come from the caller's Pageable, and a request past
      // the last page yields a Page with empty content rather than an error.
      return commentRepo.findAllByBackup( backup, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final DeviceCredentialEntity deviceCredential, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllByDeviceCredential( deviceCredential, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final TagEntity tag, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllByTag( tag, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final ScheduleEntity schedule, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllBySchedule( schedule, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final DeviceEntity device, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllByDevice( device, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final ApiTokenEntity token, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllByToken( token, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final SystemAccountEntity account, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllByAccount( account, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final CliModeChangePasswordEntity cliModeChangePassword, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllByEnablePassword( cliModeChangePassword, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final SystemAccountToTagEntity accToTag, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllByAccountToTag( accToTag, pageable );
   }

   @Override
   public Page<CommentEntity> getComments( @NonNull final ConnectorConfigGroupEntity conToTag, @NonNull final Pageable pageable )
   {
      return commentRepo.findAllByConnectorConfigGroup( conToTag, pageable );
   }

   @Override
   public CommentEntity saveComment( @NonNull SystemAccountEntity account,
                                     @NonNull CommentEntity comment,
                                     @NonNull AbstractEntity commentTarget,
                                     @NonNull DravevanUser dravevanUser )
   {
      // The event is built from the instance returned by save rather than from the argument,
      // because Spring Data's save may hand back a different instance that holds values set during
      // the write.
      CommentEntity savedComment = commentRepo.save( comment );
      CommentEvent commentEvent = new CommentEvent(
         account,
         commentTarget,
         EntityOperation.ADD,
         savedComment,
         CommentEntity.class
      );
      // The cast throws ClassCastException if the DravevanUser is not a User. The comment has
      // already been saved by then, so it stays stored but no ADD event goes out.
      commentEvent.setUserInfo( (User) dravevanUser );
      // Publishing comes after the save, so an exception from save ends the method before any ADD
      // event exists.
      eventPublisher.publishEvent( commentEvent );
      return savedComment;
   }

   @Override
   public void deleteComment( @NonNull SystemAccountEntity account,
                              @NonNull CommentEntity comment,
                              @NonNull AbstractEntity commentTarget,
                              @NonNull DravevanUser dravevanUser )
   {
      // Only the id of the passed comment is used for the delete. The event below still carries
      // the whole object, which listeners receive after its row is gone.
      commentRepo.deleteById( comment.getId() );
      CommentEvent commentEvent = new CommentEvent(
         account,
         commentTarget,
         EntityOperation.REMOVE,
         comment,
         CommentEntity.class
      );
      // As in saveComment, a DravevanUser that is not a User fails this cast after the delete has
      // already run, so the comment is removed but no REMOVE event is published.
      commentEvent.setUserInfo( (User) dravevanUser );
      eventPublisher.publishEvent( commentEvent );
   }

}

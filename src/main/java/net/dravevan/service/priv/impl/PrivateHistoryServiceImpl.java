/*
 * Answers paging and counting queries over past job runs from two kinds of storage. Device job
 * history goes through a persistence database service. Its results are unwrapped with getData(),
 * and pages are converted record by record into DeviceHistoryJobEntity objects by the mapper.
 * Import, scan and push history come from Spring Data repositories. Each of those methods picks
 * between a search overload and an unfiltered one, depending on whether the search text is null or
 * empty. A caller wanting a page plus its total calls the page method and the matching count
 * method with the same text, so both take the same branch.
 */
package net.dravevan.service.priv.impl;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.service.priv.PrivateHistoryService;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.history_job.DeviceHistoryJobMapper;
import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJobDatabaseService;

/**
 * Built the same way as the comment service, through the builder or the package-private
 * constructor. Lombok null checks make all five collaborators required at construction time.
 */
@Slf4j
@AllArgsConstructor( access = AccessLevel.PACKAGE )
@Builder
public class PrivateHistoryServiceImpl implements PrivateHistoryService
{

   @NonNull
   private final DeviceHistoryJobDatabaseService deviceHistoryJobDatabaseService;
   @NonNull
   private final DeviceHistoryJobMapper deviceHistoryJobMapper;

   @NonNull
   private final ImportHistoryJobRepository importHistoryJobRepo;
   @NonNull
   private final ScanHistoryJobRepository scanHistoryRepository;
   @NonNull
   private final PushHistoryJobRepository pushHistoryRepository;

   @Override
   public List<DeviceHistoryJobEntity> pageSucceedHistoryJobs( @NonNull Identity accountIdentity, String searchTerm, @NonNull Pageable pageable )
   {
      // The Pageable goes to the database service unchanged, and the returned records are mapped
      // one by one in their original order, so three records in give a list of three entities in
      // the same order. A null or empty search term is passed on as it is, without the empty check
      // that the repository-backed methods below apply.
      return deviceHistoryJobDatabaseService.pageSucceedJobs( accountIdentity, searchTerm, pageable )
                                                                .getData()
                                                                .stream()
                                                                .map( deviceHistoryJobMapper::toEntity )
                                                                .collect( Collectors.toList() );
   }

   @Override
   public long countSucceedHistoryJobs( @NonNull Identity accountIdentity, String searchText )
   {
      // Only the unwrapped count is returned. For it to be the total of the rows paged by
      // pageSucceedHistoryJobs, the same account and search text must be given to both.
      return deviceHistoryJobDatabaseService.countSucceedJobs( accountIdentity, searchText ).getData();
   }

   @Override
   public List<DeviceHistoryJobEntity> pageFailedHistoryJobs( @NonNull Identity accountIdentity,
                                                              String searchText,
                                                              @NonNull Pageable pageable )
   {
      // Same conversion as for succeeded jobs, applied to the failed-job query.
      return deviceHistoryJobDatabaseService.pageFailedJobs( accountIdentity, searchText, pageable )
                                                                .getData()
                                                                .stream()
                                                                .map( deviceHistoryJobMapper::toEntity )
                                                                .collect( Collectors.toList() );
   }

   @Override
   public long countFailedHistoryJobs( @NonNull Identity accountIdentity, String searchText )
   {
      // Pairs with pageFailedHistoryJobs in the same way the succeeded count pairs with its page.
      return deviceHistoryJobDatabaseService.countFailedJobs( accountIdentity, searchText ).getData();
   }

   /**
    * Runs the repository query inside a read-only Spring transaction, unlike the four
    * device-history methods above, which declare none.
    */
   @Override
   @Transactional( readOnly = true )
   public List<ImportHistoryJob> pageAndSearchSuccessfulHistoryJobs( @NonNull GroupEntity group,
                                                                     String searchText,
                                                                     @NonNull Pageable pageable )
   {
      // Null and "" both take the unfiltered branch. A single space is not empty, so " " goes
      // through DbUtils.toSearchString and then the search query.
      if ( searchText != null && !searchText.isEmpty() )
      {
         return importHistoryJobRepo.pageSucceedJobsCustom( DbUtils.toSearchString( searchText ), pageable );
      }
      else
      {
         return importHistoryJobRepo.pageSucceedJobsCustom( pageable );
      }
   }

   @Override
   @Transactional( readOnly = true )
   public long countAndSearchSucceedHistoryJobs( @NonNull GroupEntity group, String searchText )
   {
      // Uses the same null-or-empty test as pageAndSearchSuccessfulHistoryJobs, so for the same
      // text a page and the count that totals it are filtered in the same way.
      if ( searchText != null && !searchText.isEmpty() )
      {
         return importHistoryJobRepo.countSucceedJobsCustom( DbUtils.toSearchString( searchText ) );
      }
      else
      {
         return importHistoryJobRepo.countSucceedJobsCustom();
      }
   }

   @Override
   @Transactional( readOnly = true )
   public List<ImportHistoryJob> pageAndSearchFailedHistoryJobs( @NonNull GroupEntity group,
                                                                 String searchText,
                                                                 @NonNull Pageable pageable )
   {
      // Failed import jobs follow the same branch rule as successful ones: any non-empty text,
      // even whitespace only, is searched.
      if ( searchText != null && !searchText.isEmpty() )
      {
         return importHistoryJobRepo.pageFailedJobsCustom( DbUtils.toSearchString( searchText ), pageable );
      }
      else
      {
         return importHistoryJobRepo.pageFailedJobsCustom( pageable );
      }
   }

   @Override
   @Transactional( readOnly = true )
   public long countAndSearchFailedHistoryJobs( @NonNull GroupEntity group, String searchText )
   {
      if ( searchText != null && !searchText.isEmpty() )
      {
         return importHistoryJobRepo.countFailedJobsCustom( DbUtils.toSearchString( searchText ) );
      }
      else
      {
         return importHistoryJobRepo.countFailedJobsCustom();
      }
   }

   @Override
   @Transactional( readOnly = true )
   public List<ScanHistoryJob> pageAndSearchScanHistoryJob( String searchText, @NonNull Pageable pageable )
   {
      if ( searchText != null && !searchText.isEmpty() )
      {
         // Scan history takes no account or group argument, so only the search text and the
         // Pageable shape this query.
         return scanHistoryRepository.pageScanJobs( DbUtils.toSearchString( searchText ), pageable );
      }
      else
      {
         return scanHistoryRepository.pageScanJobs( pageable );
      }
   }

   @Override
   @Transactional( readOnly = true )
   public long countAndSearchScanHistoryJobs( String searchText )
   {
      if ( searchText != null && !searchText.isEmpty() )
      {
         // The scan repository's filtered count is an overload, count(String), of the plain
         // count() used in the other branch.
         return scanHistoryRepository.count( DbUtils.toSearchString( searchText ) );
      }
      else
      {
         return scanHistoryRepository.count();
      }
   }

   @Override
   @Transactional( readOnly = true )
   public List<PushHistoryJob> pageAndSearchPushHistoryJob( String searchText, @NonNull Pageable pageable )
   {
      if ( searchText != null && !searchText.isEmpty() )
      {
         // Push history keeps the same branch rule as scan history, with the converted search
         // string and the caller's Pageable passed together.
         return pushHistoryRepository.pagePushJobs( DbUtils.toSearchString( searchText ), pageable );
      }
      else
      {
         return pushHistoryRepository.pagePushJobs( pageable );
      }
   }

   @Override
   @Transactional( readOnly = true )
   public long countAndSearchPushHistoryJobs( String searchText )
   {
      if ( searchText != null && !searchText.isEmpty() )
      {
         // Unlike scan history, the filtered push count has its own method name, countPushJobs.
         return pushHistoryRepository.countPushJobs( DbUtils.toSearchString( searchText ) );
      }
      else
      {
         // With no search text, the no-argument count() of the repository is used, not a custom
         // query paired with pagePushJobs.
         return pushHistoryRepository.count();
      }
   }
}

package net.dravevan.data.repository.job.scan.preset;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.scan.ScanPreset;

import org.springframework.stereotype.Repository;

/**
 * ScanPreset repository interface.
 * 
 */
@Repository
public interface ScanPresetRepository extends BaseRepository<ScanPreset>, ScanPresetRepositoryCustom{
}

package software.pritanor.core.backup.filter;

import lombok.Getter;

import org.springframework.stereotype.Component;

import software.pritanor.core.backup.filter.binary.BinaryBackupFilterRegistry;
import software.pritanor.core.backup.filter.text.TextBackupFilterRegistry;

/**
 * Hands the text and the binary backup filter registries on together, so backup comparison and
 * diff rendering pick the filters that match the backup type.
 */
@Component
@Getter
public final class CompositeBackupFilterRegistry {

    private final TextBackupFilterRegistry textBackupFilterRegistry = TextBackupFilterRegistry.getInstance();
    private final BinaryBackupFilterRegistry binaryBackupFilterRegistry = BinaryBackupFilterRegistry.getInstance();
}

package net.dravevan.core.service.connection.cache;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.cli.interaction.CollectionResult;

/**
 * Output of a command kept for the session, or the error the command gave.
 */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class CachedCollectionResult {

    private final CollectionResult collectionResult;
    private final IOException collectionException;

    public static CachedCollectionResult from(CollectionResult collectionResult) {
        return new CachedCollectionResult(collectionResult, null);
    }

    public static CachedCollectionResult from(IOException collectionException) {
        return new CachedCollectionResult(null, collectionException);
    }

    public boolean hasError() {
        return collectionException != null;
    }
}

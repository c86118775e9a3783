package net.dravevan.common.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ResultTest {

    @Test
    void successCarriesItsValueAndNoError() {
        final Result<String> result = Result.success("value");

        assertTrue(result.isSuccess());
        assertEquals("value", result.get());
        assertThrows(UnsupportedOperationException.class, result::error);

        final Result<String> empty = Result.success();
        assertTrue(empty.isSuccess());
        assertNull(empty.get());
    }

    @Test
    void failureCarriesItsErrorAndNoValue() {
        final Result<String> result = Result.failure(Error.error(DataErrorCodes.ENTITY_NOT_FOUND, "Zone not found"));

        assertFalse(result.isSuccess());
        assertEquals(DataErrorCodes.ENTITY_NOT_FOUND, result.error().getErrorCode());
        assertEquals("Zone not found", result.error().getDetails());
        assertThrows(UnsupportedOperationException.class, result::get);
    }
}

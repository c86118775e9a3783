/*
 * Supplies a file's contents as bytes on demand, possibly failing with ServiceException.
 */
package net.dravevan.ui.function;

import net.dravevan.common.exception.ServiceException;

@FunctionalInterface
public interface FileProvider {
    byte[] getFile() throws ServiceException;
}

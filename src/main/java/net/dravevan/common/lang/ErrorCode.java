/*
 * Empty marker implemented by code enums and extended by ComponentErrorCodes.
 */
package net.dravevan.common.lang;

public interface ErrorCode {

}

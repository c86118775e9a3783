/*
 * Empty marker type shared by the error-code enums such as DataErrorCodes.
 */
package net.dravevan._new;

public interface ErrorCode {


}

/*
 * Converts an integer code into an InvalidStateReason, giving codes 2 and 4 their own reasons.
 */
package net.dravevan.business.core.common.connection;

public class NetxmsExceptionTranslator {

  private NetxmsExceptionTranslator() {}

  // Maps NetXMS result codes to invalid state reasons
  static InvalidStateReason translate(int errorCode) {
    switch (errorCode) {
      case 2:
        return InvalidStateReason.NX_ACCESS_DENIED;
      case 4:
        return InvalidStateReason.NX_OPERATION_TIMED_OUT;
      // Any other code, including zero or negatives, falls back to the generic NX_ERROR.
      default:
        return InvalidStateReason.NX_ERROR;
    }
  }
}

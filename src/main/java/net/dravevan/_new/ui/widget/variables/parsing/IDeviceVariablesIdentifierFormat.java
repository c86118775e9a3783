/*
 * Builds and reads the boxed device identifier text "[address @ zone]". toIdentifierString writes
 * it, and isPossibleIdentifier is a cheap test of the leading bracket. validateIdentifier checks
 * the full shape plus the address and zone rules. fromIdentifierString splits the text without any
 * of those checks beyond blankness.
 */
package net.dravevan._new.ui.widget.variables.parsing;

import java.security.InvalidParameterException;

import javax.validation.constraints.NotEmpty;

import lombok.NonNull;

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;
import net.dravevan.service.zone.IZoneValidator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common tools for creation and parsing of internal format identifiers for devices.
 * <p>
 * Format is following: [device-address @ zone-number-of-device]
 */
public interface IDeviceVariablesIdentifierFormat {

  Logger LOGGER = LoggerFactory.getLogger(IDeviceVariablesIdentifierFormat.class);

  String IDENTIFIER_ZONE_DELIMITER = "@";
  char IDENTIFIER_BOXING_LEADING = '[';
  char IDENTIFIER_BOXING_TRAILING = ']';

  static String toIdentifierString(@NotEmpty @NonNull String deviceAddress, @NotEmpty @NonNull String deviceZone) {
    if (!StringUtils.isNoneBlank(deviceAddress, deviceZone)) {
      throw new InvalidParameterException(String.format("Incorrect device address or zone! Address: '%s' Zone: '%s'", deviceAddress, deviceZone));
    }

    return String.format("[%s @ %s]", deviceAddress, deviceZone);
  }

  static DeviceIdentifier fromIdentifierString(@NotEmpty @NonNull String deviceIdentifier) {
    if (StringUtils.isBlank(deviceIdentifier)) {
      throw new InvalidParameterException("Incorrect device identifier! Identifier should meet format [device-ip@zone-number]");
    }

    var addressAndZone = deviceIdentifier.substring(1, deviceIdentifier.length() - 1).split(IDENTIFIER_ZONE_DELIMITER, 2);
    var deviceAddress = addressAndZone[0].trim();
    var deviceZone = addressAndZone[1].trim();

    // Only the address and zone come from the text; the remaining two components are left null.
    return DeviceIdentifier.of(deviceAddress, deviceZone, null, null);
  }

  /**
   * Only the first character is checked, so "[x" passes; an empty string returns false before any
   * indexing.
   */
  static boolean isPossibleIdentifier(@NonNull String identifier) {
    if (identifier.isEmpty()) {
      return false;
    }
    var identifierChars = identifier.toCharArray();
    return identifierChars[0] == IDeviceVariablesIdentifierFormat.IDENTIFIER_BOXING_LEADING;
  }

  static boolean validateIdentifier(@NonNull final String identifier) {
    try {
      // For input shorter than two characters the substring end falls below its start, throwing
      // StringIndexOutOfBoundsException, which the catch below turns into false.
      var addressAndZone = identifier.substring(1, identifier.length() - 1).split("@", 2);

      if (addressAndZone.length != 2) {
        LOGGER.debug("Identifier: '{}' validation failed on split step due to incorrect format.", identifier);

        return false;
      }

      String deviceAddress = addressAndZone[0].trim();
      String deviceZone = addressAndZone[1].trim();

      if (!DeviceAddressValidator.isValid(deviceAddress)) {
        LOGGER.debug("Identifier: '{}' validation failed on device address validation due to incorrect format.", identifier);

        return false;
      }

      if (IZoneValidator.isZoneNumberInvalid(deviceZone)) {
        LOGGER.debug("Identifier: '{}' validation failed on device zone validation due to incorrect format.", identifier);

        return false;
      }
    } catch (StringIndexOutOfBoundsException e) {
      LOGGER.debug("addressAndZone definition is out of bound", e);

      return false;
    }

    return true;
  }

}

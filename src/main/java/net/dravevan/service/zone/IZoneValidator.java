/*
 * Static checks on zone text fields that return true when a value is invalid, so callers reject on
 * true.
 */
package net.dravevan.service.zone;

import org.apache.commons.lang3.StringUtils;

public interface IZoneValidator
{
    static boolean isZoneNumberInvalid(String zoneNumber)
    {
        //it is blank or length is over 16 characters
        return StringUtils.isBlank(zoneNumber) || zoneNumber.length() > 16;
    }

    static boolean isZoneDescriptionInvalid(String zoneDescription)
    {
        // Null, empty or whitespace-only descriptions pass; only text longer than 128 characters
        // fails.
        return StringUtils.isNotEmpty(zoneDescription) && zoneDescription.length() > 128;
    }

    static boolean isZoneNameInvalid(String zoneName)
    {
        return StringUtils.isBlank(zoneName) || zoneName.length() > 32;
    }
}

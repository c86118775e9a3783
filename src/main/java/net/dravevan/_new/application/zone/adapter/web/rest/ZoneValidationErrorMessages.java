/*
 * Message texts reported when zone request fields fail validation, one for each field or field
 * group, each stating the limit it describes. Fields of an interface are implicitly public, static
 * and final, so these are constants shared by any code that reads or implements it.
 */
package net.dravevan._new.application.zone.adapter.web.rest;

import net.dravevan.common.lang.Messages;
import net.dravevan.data.schema.zone.ProxyType;

public interface ZoneValidationErrorMessages extends Messages {

    String NAME_FIELD_ERROR = "Name must not be empty, and it must not be longer then 32";

    String NUMBER_FIELD_ERROR = "Number must not be empty, and it must not be longer then 16";

    String DESCRIPTION_FIELD_ERROR = "Description must not be longer then 128";

    String PROXY_TYPE_FIELD_ERROR = "Proxy type must not be null";

    /**
     * The text ends with the string form of ProxyType.NETXMS_AGENT, so the message follows that
     * value.
     */
    String NETXMS_PROXY_FIELD_NULL_ERROR = "Netxms proxy field must not be null if proxy type is " + ProxyType.NETXMS_AGENT;

    String NETXMS_PROXY_ADDRESS_FIELD_ERROR = "Address must not be empty, and it must not be longer then 255";

    /**
     * 65535 is the largest TCP port number.
     */
    String NETXMS_PROXY_PORT_FIELD_ERROR = "Port number must be in range 1 ~ 65 535";

    String NETXMS_PROXY_USERNAME_FIELD_ERROR = "Username must not be empty, and it must not be longer then 255";

    String NETXMS_PROXY_PASSWORD_FIELD_ERROR = "Password must not be empty, and it must not be longer then 255";

    String NETXMS_PROXY_TCP_PROXY_NODE_ID_FIELD_ERROR = "TCP proxy node ID must not be null, and it must be greater then 0";

    /**
     * The zone uuid limit in this text is 38, while the tag text below states 36.
     */
    String ZONE_UUID_ERROR = "Collection of zone uuids must not be empty, and each uuid must not be longer then 38";

    String TAG_UUID_ERROR = "Collection of tag uuids must not be empty, and each uuid must not be longer then 36";
}

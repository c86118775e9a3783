/*
 * Contract for licensing-server calls: typed GET and POST calls that report failures through two
 * checked exceptions, and a boolean health check.
 */
package net.dravevan.business.licensing.adapter;

import lombok.NonNull;

import net.dravevan.business.licensing.exception.CommunicationException;
import net.dravevan.business.licensing.exception.ServerUnreachableException;

public interface LicensingHttpAdapter {

    <T> T sendGet(@NonNull GetMetadata<T> metadata) throws CommunicationException, ServerUnreachableException;

    <T> T sendPost(@NonNull PostMetadata<T> metadata) throws CommunicationException, ServerUnreachableException;

    boolean healthCheck();
}

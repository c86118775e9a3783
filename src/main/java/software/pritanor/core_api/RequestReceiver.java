package software.pritanor.core_api;

/**
 * Core side entry of the requests sent by the server.
 */
public interface RequestReceiver {

    void receiveRequest(CoreRequest request);
}

package software.pritanor.core_api;

/**
 * Sends Core responses towards the server.
 */
public interface ResponseSender {

    void sendResponse(CoreResponse response);

    /**
     * @param responseSender sender the responses are handed on to
     */
    void setDelegate(ResponseSender responseSender);
}

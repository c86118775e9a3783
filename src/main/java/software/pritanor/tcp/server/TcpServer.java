package software.pritanor.tcp.server;

/**
 * A TCP server whose connections negotiate before they exchange data.
 */
public interface TcpServer {

    /**
     * Starts listening; a server already listening is stopped first.
     *
     * @param config port, timeouts, executors and the receivers of the connections' data
     * @throws TcpServerException if the server does not listen
     */
    void startTcpServer(TcpServerConfig config) throws TcpServerException;

    /**
     * @return true if the data was sent on the connection with the given id
     */
    boolean send(Object data, String connectionId);
}

package software.pritanor.tcp.server;

/**
 * Told of every connection of the TCP server that closes.
 */
public interface ConnectionCloseListener {

    void onTcpConnectionClose(String connectionId);
}

package software.pritanor.tcp;

/**
 * Receives the data that arrives on a negotiated connection.
 */
public interface DataReceiver {

    void receiveData(Object data);
}

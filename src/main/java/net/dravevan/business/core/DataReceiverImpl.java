/*
 * Routes objects arriving through the DataReceiver callback: CoreResponse instances go to the
 * RemoteCoreAdapter given at construction, and anything else is logged as an error and dropped.
 */
package net.dravevan.business.core;

import net.dravevan.business.core.common.adapter.RemoteCoreAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.tcp.DataReceiver;

public class DataReceiverImpl implements DataReceiver {

    private static final Logger log = LoggerFactory.getLogger(DataReceiverImpl.class);

    private final RemoteCoreAdapter remoteCoreAdapter;

    @Override
    public void receiveData(Object data) {
        if (data instanceof CoreResponse) {
            remoteCoreAdapter.receive((CoreResponse) data);
        } else {
            // A null argument fails the instanceof test and then throws NullPointerException on
            // getClass here.
            log.error("Unable to receive data of type '{}'", data.getClass().getSimpleName());
        }
    }

    public DataReceiverImpl(final RemoteCoreAdapter remoteCoreAdapter) {
        this.remoteCoreAdapter = remoteCoreAdapter;
    }
}

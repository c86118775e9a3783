/*
 * Callback run with no arguments after SslFactoryProvider replaces its trust manager.
 */
package net.dravevan.ssl;

@FunctionalInterface
public interface TrustManagerSwapListener {
    void onSwap();
}

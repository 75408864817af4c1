package com.beltefen.iap.logging.handler;

/**
 * <p>
 * Interface to be implemented by all Handlers incompatible to AsyncBufferHandler. Handlers that
 * implement this interface can not be assigned to an AsyncBufferHandler in a logging configuration
 * file. Handlers are incompatible to AsyncBufferHandler, if their output is displayed for example
 * in the console of the application server. Messages in AsyncBufferHandler's message queue are
 * transmitted by a separate thread. Thus, an uncaught exception in AsyncBufferHandler's
 * transmission thread may cause the transmission thread to die or a catastrophic flooding of
 * Handlers.
 * </p>
 */
public interface AsyncBufferHandlerIncompatible {
}

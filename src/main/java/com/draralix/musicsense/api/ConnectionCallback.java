/*
 * Receives a connection's result: success with the body, error with a message or a server error
 * code.
 */
package com.draralix.musicsense.api;

public interface ConnectionCallback<R> {
    void success(R response);

    void error(String errorMessage);
}

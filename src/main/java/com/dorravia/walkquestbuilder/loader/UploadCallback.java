/*
 * Receives the server's message on a successful status, or an error text otherwise.
 */
package com.dorravia.walkquestbuilder.loader;

public interface UploadCallback {
    void onSuccess(String message);
    void onError(String errorMessage);
}

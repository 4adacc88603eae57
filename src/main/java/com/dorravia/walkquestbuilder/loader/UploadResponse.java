/*
 * Gson fills these fields by name from the server's JSON reply.
 */
package com.dorravia.walkquestbuilder.loader;

public class UploadResponse {
    protected String status;
    protected String message;
    protected String data;
}

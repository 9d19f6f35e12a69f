package com.limelight.nvstream.http;

import java.io.IOException;

/** A host's refusal of a request, with its HTTP status (401 for a client that it doesn't accept). */
public class HostHttpResponseException extends IOException {
    private final int errorCode;

    public HostHttpResponseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): the error
// handed to the callbacks.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getExceptionName() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return getExceptionName() + ": " + errorCode + ": " + getMessage();
    }
}

/*
 * Unchecked exception carrying an optional error code alongside the message; the one-argument
 * constructor leaves the code null.
 */
package com.product.exception;

public class ServiceRuntimeException extends RuntimeException {
    private final String code;

    public ServiceRuntimeException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ServiceRuntimeException(String message) {
        this(null, message);
    }

    public String getCode() {
        return code;
    }
}

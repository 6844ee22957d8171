/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.exception;

public class DatasetUndefinitionException extends RuntimeException {

    public DatasetUndefinitionException(String datasetName) {
        super("Dataset [" + datasetName + "] not definition.");
    }
}

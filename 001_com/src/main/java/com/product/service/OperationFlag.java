/*
 * Operation kinds passed to AnnotationService.onAction, including afterQuery.
 */
package com.product.service;

public enum OperationFlag {
    Insert, Update, Delete, All, None, afterQuery
}

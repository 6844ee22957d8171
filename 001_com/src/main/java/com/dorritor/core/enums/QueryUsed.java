/*
 * Enumerates query condition kinds a field may use, plus None.
 */
package com.dorritor.core.enums;

public enum QueryUsed {
    UseLike,
    UseIn,
    UseBetween,
    UseIsNull,
    UseNotNull,
    UseGreaterThan,
    UseGreaterThanEqual,
    UseLessThan,
    UseLessThanEqual,
    None
}

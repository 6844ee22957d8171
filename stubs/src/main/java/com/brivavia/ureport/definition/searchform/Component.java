/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.definition.searchform;

/** A part of a search form. */
public interface Component {
}

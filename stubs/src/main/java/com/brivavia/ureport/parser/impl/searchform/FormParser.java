/*
 * Stand-in for the report engine: only the members the framework calls, not the engine itself.
 */
package com.brivavia.ureport.parser.impl.searchform;

import org.dom4j.Element;

public interface FormParser<T> {
    T parse(Element element);

    boolean support(String name);
}

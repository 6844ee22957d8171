package com.product.fastjson.deserializer;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

public class EmptyStringParserConfig extends ParserConfig {

    @Override
    public ObjectDeserializer getDeserializer(Class<?> clazz, Type type) {

        // Matches on the class's simple name, case-insensitively, so any type whose name is "String"
        // gets EmptyStringDeserializer; all other types keep the default lookup.
        if("String".equalsIgnoreCase(clazz.getSimpleName())) {
            return new EmptyStringDeserializer();
        }else {
            return super.getDeserializer(clazz, type);
        }
    }

}

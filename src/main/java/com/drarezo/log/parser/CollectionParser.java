/*
 * Prints a collection's class and size, then one "[index]:item" line per element, with a comma
 * after every element except the last.
 */
package com.drarezo.log.parser;

import com.drarezo.log.LogParser;

import java.util.Collection;

public class CollectionParser implements LogParser<Collection> {

    @Override
    public String parse(Collection collection) {
        StringBuilder sb = new StringBuilder(String.format("%s size = %d [" + LINE_SEPARATOR,
                collection.getClass().getName(), collection.size()));
        int i = 0;
        for (Object item : collection) {
            // i++ gives the old index and then i < size is checked with the new one: for size 3,
            // items 0 and 1 get a comma and item 2 does not.
            sb.append(String.format("[%d]:%s%s", i++, item, i < collection.size() ? "," : "")).append(LINE_SEPARATOR);
        }
        return sb.append("]").toString();
    }

    @Override
    public Class<Collection> getParserType() {
        return Collection.class;
    }
}

/*
 * Prints a Bundle as its class name and then one "'key' => value" line per key, using each value's
 * toString.
 */
package com.drarezo.log.parser;

import android.os.Bundle;

import com.drarezo.log.LogParser;

public class BundleParser implements LogParser<Bundle> {

    @Override
    public String parse(Bundle bundle) {
        StringBuilder sb = new StringBuilder(bundle.getClass().getName() + " [" + LINE_SEPARATOR);
        for (String key : bundle.keySet()) {
            sb.append(String.format("'%s' => %s " + LINE_SEPARATOR, key, bundle.get(key)));
        }
        return sb.append("]").toString();
    }

    @Override
    public Class<Bundle> getParserType() {
        return Bundle.class;
    }
}

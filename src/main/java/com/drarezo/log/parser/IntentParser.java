/*
 * Prints an Intent's scheme, action, data, type, package, component, flags, categories and extras,
 * one per line between brackets. The extras are printed through BundleParser, so they are nested
 * as key lines.
 */
package com.drarezo.log.parser;

import android.content.Intent;

import com.drarezo.log.LogParser;

public class IntentParser implements LogParser<Intent> {

    private final BundleParser bundleParser = new BundleParser();

    @Override
    public String parse(Intent intent) {
        StringBuilder sb = new StringBuilder(intent.getClass().getName() + " [" + LINE_SEPARATOR);
        sb.append(String.format("%s = %s" + LINE_SEPARATOR, "Scheme", intent.getScheme()));
        sb.append(String.format("%s = %s" + LINE_SEPARATOR, "Action", intent.getAction()));
        sb.append(String.format("%s = %s" + LINE_SEPARATOR, "DataString", intent.getDataString()));
        sb.append(String.format("%s = %s" + LINE_SEPARATOR, "Type", intent.getType()));
        sb.append(String.format("%s = %s" + LINE_SEPARATOR, "Package", intent.getPackage()));
        sb.append(String.format("%s = %s" + LINE_SEPARATOR, "ComponentInfo", intent.getComponent()));
        // Flags as hexadecimal, so single bits are easy to read.
        sb.append(String.format("%s = 0x%x" + LINE_SEPARATOR, "Flags", intent.getFlags()));
        sb.append(String.format("%s = %s" + LINE_SEPARATOR, "Categories", intent.getCategories()));
        sb.append(String.format("%s = %s" + LINE_SEPARATOR, "Extras",
                intent.getExtras() == null ? null : bundleParser.parse(intent.getExtras())));
        return sb.append("]").toString();
    }

    @Override
    public Class<Intent> getParserType() {
        return Intent.class;
    }
}

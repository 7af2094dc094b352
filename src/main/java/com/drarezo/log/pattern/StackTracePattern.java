/*
 * Compiles a stack pattern once and then formats stack elements with it. compile splits the
 * pattern into literal runs and two-character tokens, and format replaces each token with a field
 * of the element. For example, "%c.%M(%F:%L)" compiles to the parts %c, ".", %M, "(", %F, ":", %L,
 * ")".
 */
package com.drarezo.log.pattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats a stack element with a pattern: %C class, %c simple class, %M method, %F file, %L line,
 * %% a percent sign; other text is kept as it is.
 */
public class StackTracePattern {

    private final List<String> parts = new ArrayList<>();

    private StackTracePattern() {
    }

    public static StackTracePattern compile(String pattern) {
        StackTracePattern compiled = new StackTracePattern();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // A '%' that is last, or is followed by any other character, stays literal: "%x" is
            // kept as "%x".
            if (c == '%' && i + 1 < pattern.length() && "CcMFL%".indexOf(pattern.charAt(i + 1)) >= 0) {
                char token = pattern.charAt(++i);
                if (token == '%') {
                    // "%%" joins the literal text as one '%' instead of becoming a part.
                    text.append('%');
                    continue;
                }
                // Literal text gathered so far is stored before the token, which keeps the parts
                // in order.
                if (text.length() > 0) {
                    compiled.parts.add(text.toString());
                    text.setLength(0);
                }
                compiled.parts.add("%" + token);
            } else {
                text.append(c);
            }
        }
        if (text.length() > 0) {
            compiled.parts.add(text.toString());
        }
        return compiled;
    }

    public String format(StackTraceElement element) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            switch (part) {
                case "%C":
                    sb.append(element.getClassName());
                    break;
                case "%c":
                    String name = element.getClassName();
                    // Text after the last dot: com.a.Foo gives Foo.
                    sb.append(name.substring(name.lastIndexOf('.') + 1));
                    break;
                case "%M":
                    sb.append(element.getMethodName());
                    break;
                case "%F":
                    sb.append(element.getFileName());
                    break;
                case "%L":
                    sb.append(element.getLineNumber());
                    break;
                default:
                    sb.append(part);
            }
        }
        return sb.toString();
    }
}

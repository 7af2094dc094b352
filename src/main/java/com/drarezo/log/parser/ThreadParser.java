/*
 * Prints a thread's class, name, id, priority, state and group name on one line.
 */
package com.drarezo.log.parser;

import com.drarezo.log.LogParser;

public class ThreadParser implements LogParser<Thread> {

    @Override
    public String parse(Thread thread) {
        return String.format("%s [name = %s, id = %d, priority = %d, state = %s, group = %s]",
                thread.getClass().getName(), thread.getName(), thread.getId(), thread.getPriority(),
                thread.getState(), thread.getThreadGroup() == null ? null : thread.getThreadGroup().getName());
    }

    @Override
    public Class<Thread> getParserType() {
        return Thread.class;
    }
}

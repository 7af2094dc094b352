/*
 * Holds a single mutable event string; toString renders it as EventSticky{event='name'}.
 */
package com.drarezo.util

class EventSticky {

    var event: String

    constructor(event: String){
        this.event = event
    }
    override fun toString(): String {
        return "EventSticky{" +
                "event='" + event + '\'' +
                '}'
    }
}

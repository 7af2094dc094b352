/*
 * Wraps one mutable Int, set at construction and changeable afterwards.
 */
package com.drarezo.util

class IntEventSticky {
    var value: Int = 0
    constructor(value: Int){
        this.value = value
    }
}

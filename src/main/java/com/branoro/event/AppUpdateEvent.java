/*
 * An empty serializable type with no fields or methods of its own.
 */
package com.branoro.event;

import java.io.Serializable;

public class AppUpdateEvent implements Serializable {
}

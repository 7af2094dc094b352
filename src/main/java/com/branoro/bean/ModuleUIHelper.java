/*
 * Declares a class with no members.
 */
package com.branoro.bean;

public class ModuleUIHelper {
}

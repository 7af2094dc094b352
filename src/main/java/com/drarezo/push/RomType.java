package com.drarezo.push;

/**
 * The phone's system, which decides the push channel: EMUI uses Huawei push, MIUI Xiaomi push,
 * the rest have none.
 */
public enum RomType {
    EMUI, MIUI, OTHER
}

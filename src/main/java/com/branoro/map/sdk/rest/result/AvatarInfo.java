package com.branoro.map.sdk.rest.result;

/**
 * Payload type of a MapRestClient call that nothing reads.
 */
public class AvatarInfo {
}

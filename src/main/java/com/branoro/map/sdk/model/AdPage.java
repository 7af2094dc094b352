package com.branoro.map.sdk.model;

/**
 * Payload type of a MapRestClient call that nothing reads.
 */
public class AdPage {
}

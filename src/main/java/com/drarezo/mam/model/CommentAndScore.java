package com.drarezo.mam.model;

/**
 * Payload type of a MapRestClient call that nothing reads.
 */
public class CommentAndScore {
}

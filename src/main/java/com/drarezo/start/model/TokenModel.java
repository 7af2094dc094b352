package com.drarezo.start.model;

/**
 * Payload of LoginClient.getToken, which nothing calls yet.
 */
public class TokenModel {
}

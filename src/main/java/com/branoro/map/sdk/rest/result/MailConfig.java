package com.branoro.map.sdk.rest.result;

/**
 * Payload of getEmailConfig: the mail account settings.
 */
public class MailConfig extends MailAccountInfo {
}

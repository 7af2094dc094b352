package com.branoro.commonui.model;

/**
 * A user as the common UI shows it (CommonApplication.getUserByUid, getMembersById).
 */
public class UserInfo {
}

/*
 * Shared integer codes: one request code, four auth states numbered 0 to 3, and AUTH_EMPTY set
 * apart at 10.
 */
package com.renlarex.ip;

public class AppConstants {
    public static final int REQ_CODE_AUTH_FINISHED = 1;

    public static final int AUTH_SUBMITTED = 0;
    public static final int AUTH_RESUBMITTED = 1;
    public static final int AUTH_REJECTED = 2;
    public static final int AUTH_PASSED = 3;

    public static final int AUTH_EMPTY = 10; // 表示没提交过认证
}

/*
 * String keys naming two events: a pay success and a user logout.
 */
package com.mivonor.eventbus;

public class EventConstants {

    public static final String WECHAT_PAY_SUCCESS = "wechat_pay_success";
    public static final String USER_LOGOUT = "user_logout";
}

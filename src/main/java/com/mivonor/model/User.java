/*
 * Keeps the logged-in user in the static currentUser and mirrors its fields in the key-value store
 * returned by SPUtils.getInstance("user"). saveUser writes to both, tryLogin rebuilds the user
 * from the store, and isLogin inspects only the in-memory copy. logout wipes the store, broadcasts
 * "user_logout" through MessageManager and clears the copy. After a process start, isLogin is
 * false until tryLogin or saveUser has run.
 */
package com.mivonor.model;

import android.text.TextUtils;

import com.mivonor.eventbus.MessageManager;
import com.mivonor.utils.SPUtils;

import java.io.Serializable;

public class User implements Serializable {

    public String id = "";
    public String avatar = "";
    public String gender = "";
    public String username = "";
    public String email = "";
    public boolean emailVerified;
    public String mobilePhoneNumber = "";
    public boolean mobilePhoneNumberVerified;
    public String type = "";
    public String expiresIn = "";
    public String openid = "";

    public long vipEndTime;
    public boolean isVip;
    public String productType = "";


    /**
     * Shared session for the whole process; being static, it is not part of the Serializable
     * state.
     */
    public static User currentUser;


    /**
     * currentUser is assigned before any write, and each field goes under its own key, which
     * tryLogin reads back; a null argument throws at data.id after currentUser has already been
     * set to null.
     */
    public static void saveUser(User data) {
        currentUser = data;
        SPUtils.getInstance("user").put("id", data.id);
        SPUtils.getInstance("user").put("avatar", data.avatar);
        SPUtils.getInstance("user").put("gender", data.gender);
        SPUtils.getInstance("user").put("username", data.username);
        SPUtils.getInstance("user").put("email", data.email);
        SPUtils.getInstance("user").put("emailVerified", data.emailVerified);
        SPUtils.getInstance("user").put("mobilePhoneNumber", data.mobilePhoneNumber);
        SPUtils.getInstance("user").put("mobilePhoneNumberVerified", data.mobilePhoneNumberVerified);
        SPUtils.getInstance("user").put("type", data.type);
        // The key is expires_in, not the field name; tryLogin must read the same key.
        SPUtils.getInstance("user").put("expires_in", data.expiresIn);
        SPUtils.getInstance("user").put("openid", data.openid);
        SPUtils.getInstance("user").put("vipEndTime", data.vipEndTime);
        SPUtils.getInstance("user").put("isVip", data.isVip);
        SPUtils.getInstance("user").put("productType", data.productType);

    }

    public static User tryLogin() {
        User user = new User();
        user.id = SPUtils.getInstance("user").getString("id");
        // A missing or empty stored id means there is no saved login, so currentUser is cleared
        // and null is returned without reading the other keys.
        if (TextUtils.isEmpty(user.id)) {
            currentUser = null;
            return null;
        }
        user.avatar = SPUtils.getInstance("user").getString("avatar");
        user.gender = SPUtils.getInstance("user").getString("gender");
        user.username = SPUtils.getInstance("user").getString("username");
        user.email = SPUtils.getInstance("user").getString("email");
        user.emailVerified = SPUtils.getInstance("user").getBoolean("emailVerified");

        user.mobilePhoneNumber = SPUtils.getInstance("user").getString("mobilePhoneNumber");
        user.mobilePhoneNumberVerified = SPUtils.getInstance("user").getBoolean("mobilePhoneNumberVerified");

        user.type = SPUtils.getInstance("user").getString("type");
        user.expiresIn = SPUtils.getInstance("user").getString("expires_in");
        user.openid = SPUtils.getInstance("user").getString("openid");


        // vipEndTime and isVip come back exactly as saved; nothing here compares the end time with
        // the clock.
        user.vipEndTime = SPUtils.getInstance("user").getLong("vipEndTime");
        user.isVip = SPUtils.getInstance("user").getBoolean("isVip");
        user.productType = SPUtils.getInstance("user").getString("productType");


        currentUser = user;
        return user;
    }


    /**
     * Returns true whenever currentUser is set, whatever the store holds.
     */
    public static boolean isLogin() {
        if (currentUser == null) {
            return false;
        }
        return true;
    }

    /**
     * 登出
     */
    public static void logout() {
        // The whole user store is cleared before the logout message is sent, and currentUser is
        // reset only afterwards.
        SPUtils.getInstance("user").clear();
        MessageManager.getInstance().sendMessage("user_logout", null);
        currentUser = null;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender='" + gender + '\'' +
                ", username='" + username + '\'' +
                ", email='" + email + '\'' +
                ", emailVerified=" + emailVerified +
                ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                ", mobilePhoneNumberVerified=" + mobilePhoneNumberVerified +
                ", type='" + type + '\'' +
                ", expiresIn='" + expiresIn + '\'' +
                ", openid='" + openid + '\'' +
                ", vipEndTime=" + vipEndTime +
                ", isVip=" + isVip +
                ", productType='" + productType + '\'' +
                '}';
    }
}

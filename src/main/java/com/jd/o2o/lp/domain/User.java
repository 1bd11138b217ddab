/*
 * Keeps the logged-in courier's profile as one shared instance backed by the SharedPreferences
 * file named by SPKey. The private constructor loads every stored key once, when currentUser()
 * first runs. login() commits a whole User to storage and copies it into the instance. Each setter
 * changes one field and commits the same key, so memory and storage stay in step. The login flag
 * lives only in storage and is written apart from login(); logout() and logoutWithToken() clear
 * the file and blank the fields in memory, and the latter also blanks the saved cookie.
 */
package com.jd.o2o.lp.domain;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {

    private final static String TAG = "User";

    /**
     * id
     */
    public long id;
    /**
     * 物流配送员名称(登录名)
     */
    public String deliveryManName;
    /**
     * 配送员级别
     */
    public String levelStar;
    /**
     * 物流配送员电话
     */
    public String deliveryManMobile;
    /**
     * 物流配送员邮箱
     */
    public String deliveryManEmail;
    /**
     * 配送员状态(1：上班、2：下班)
     */
    public int deliveryManStatus;
    public int acountType;
    public String password;
    public boolean isBind;
    public String picUrl;
    /**
     * 自己的邀请码
     */
    public String selfInviteCode;
    /**
     * 别人的邀请码
     */
    public String otherInviteCode;
    /**
     * 真实姓名
     */
    public String realName;
    /**
     * 配送员编号
     */
    public String deliveryManNo;
    /**
     * 用户所属城市
     */
    public String cityId;
    /**
     * 可抢订单限制
     */
    public String grabLimit;
    /**
     * 是否投保协议标志 (1:不需要投保  2:需要投保)
     */
    public int insuranceProtocolFlag;

    private final static long serialVersionUID = -2541015483086159155L;
    /**
     * Name of the SharedPreferences file that every method reads and writes; all keys below live
     * in this one file, so clearing it in logout() removes them together.
     */
    private static final String SPKey = "UserInfo";
    /**
     * Filled lazily by currentUser(); after logout the same object is reset in place rather than
     * replaced.
     */
    private static User currentUser = null;

    /**
     * Held in memory only: no method writes it to storage, so each new instance starts with false.
     */
    public boolean hasUnreadMsg = false;

    /**
     * 登录单例
     */
    private User() {

        // Keys that were never written get the defaults below, so a fresh install gives status 2
        // (off duty), acountType -1, cityId "021" and insurance flag 1.
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        //copy from storage
        if (sp.contains("id")) {
            try {
                // getLong throws ClassCastException when the value was stored as an int, so the
                // catch retries with getInt; if that also fails, the first exception is printed
                // and id stays 0.
                this.id = sp.getLong("id", 0);
            } catch (Exception e) {
                try {
                    this.id = sp.getInt("id", 0);
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }
        }
        this.deliveryManName = sp.getString("deliveryManName", null);
        this.deliveryManMobile = sp.getString("deliveryManMobile", null);
        this.deliveryManEmail = sp.getString("deliveryManEmail", null);
        this.deliveryManStatus = sp.getInt("deliveryManStatus", 2);
        this.selfInviteCode = sp.getString("selfInviteCode", null);
        this.otherInviteCode = sp.getString("otherInviteCode", null);
        this.password = sp.getString("password", null);
        this.acountType = sp.getInt("acountType", -1);
        this.isBind = sp.getBoolean("isBind", false);
        this.levelStar = sp.getString("levelStar", "");
        this.picUrl = sp.getString("picUrl", "");
        this.deliveryManNo = sp.getString("deliveryManNo", null);
        this.realName = sp.getString("realName", null);
        this.cityId = sp.getString("cityId", "021");
        this.grabLimit = sp.getString("grabLimit", null);
        this.insuranceProtocolFlag = sp.getInt("insuranceProtocolFlag", 1);
    }

    /**
     * Creates the instance on the first call, which reads storage once; later calls return that
     * same object, and storage is not read again afterwards.
     */
    public static User currentUser() {
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    /**
     * Reads the flag straight from storage. Only setLogined writes it and login() does not, so
     * callers set it themselves after login(); it reads false once logout() clears the file.
     */
    public boolean isLoggedIn() {

        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        return sp.getBoolean("isLogined", false);
    }

    /**
     * Commits every field of the given user under its own key, then copies the same fields into
     * this instance; commit writes synchronously, so a constructor run later sees the new values.
     */
    public void login(User user) {
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();

        edit.putLong("id", user.id);
        edit.putString("deliveryManName", user.deliveryManName);
        edit.putString("deliveryManMobile", user.deliveryManMobile);
        edit.putString("deliveryManEmail", user.deliveryManEmail);
        edit.putInt("deliveryManStatus", user.deliveryManStatus);
        edit.putString("password", user.password);
        edit.putString("selfInviteCode", user.selfInviteCode);
        edit.putString("otherInviteCode", user.otherInviteCode);
        edit.putInt("acountType", user.acountType);
        edit.putBoolean("isBind", user.isBind);
        edit.putString("levelStar", user.levelStar);
        edit.putString("picUrl", user.picUrl);
        edit.putString("deliveryManNo", user.deliveryManNo);
        edit.putString("realName", user.realName);
        edit.putString("cityId", user.cityId);
        edit.putString("grabLimit", user.grabLimit);
        edit.putInt("insuranceProtocolFlag", user.insuranceProtocolFlag);

        edit.commit();

        this.setUser(user);

        Log.i(TAG, "Login Success");
    }

    /**
     * Copies the fields login() stores except the two invite codes, which keep their old in-memory
     * values; getSelfInviteCode and getOtherInviteCode read storage, so they still return the new
     * codes.
     */
    private void setUser(User user) {
        this.id = user.id;
        this.deliveryManName = user.deliveryManName;
        this.deliveryManMobile = user.deliveryManMobile;
        this.deliveryManEmail = user.deliveryManEmail;
        this.deliveryManStatus = user.deliveryManStatus;
        this.password = user.password;
        this.acountType = user.acountType;
        this.isBind = user.isBind;
        this.levelStar = user.levelStar;
        this.picUrl = user.picUrl;
        this.deliveryManNo = user.deliveryManNo;
        this.realName = user.realName;
        this.cityId = user.cityId;
        this.grabLimit = user.grabLimit;
        this.insuranceProtocolFlag = user.insuranceProtocolFlag;
    }


    /**
     * 设置状态
     *
     * @param status 状态 (1:上班，2:下班)
     */
    public void setStatus(int status) {
        // Like the other setters here, sets the field first and then commits the same key, so
        // memory and storage hold the same value.
        this.deliveryManStatus = status;
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putInt("deliveryManStatus", status);
        edit.commit();
    }


    /**
     * 更新密码
     */
    public void setPassword(String password) {
        this.password = password;

        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putString("password", password);
        edit.commit();

    }


    public void setEmail(String email) {
        this.deliveryManEmail = email;
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putString("deliveryManEmail", email);
        edit.commit();
    }

    public void setCityId(String cityId) {
        // A null or blank id is ignored, which leaves the old city in both memory and storage.
        if (!StringUtils.isBlank(cityId)) {
            this.cityId = cityId;
            SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
            Editor edit = sp.edit();
            edit.putString("cityId", cityId);
            edit.commit();

        }
    }

    public void setDeliveryMobile(String deliveryMobile) {
        this.deliveryManMobile = deliveryMobile;
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putString("deliveryManMobile", deliveryMobile);
        edit.commit();
    }

    public void setDeliveryManName(String deliveryManName) {
        this.deliveryManName = deliveryManName;
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putString("deliveryManName", deliveryManName);
        edit.commit();
    }

    public void setDeliveryManId(long id) {
        this.id = id;
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        // The id is stored under the key "id", the same key the constructor and login() use.
        edit.putLong("id", id);
        edit.commit();
    }

    public void setOtherInviteCode(String otherInviteCode) {
        this.otherInviteCode = otherInviteCode;
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putString("otherInviteCode", otherInviteCode);
        edit.commit();
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putString("picUrl", picUrl);
        edit.commit();
    }

    /**
     * Changes only the in-memory flag; nothing is stored.
     */
    public void isUnReadMsg(boolean hasMsg) {
        this.hasUnreadMsg = hasMsg;
    }
    /**
     * Reads storage rather than the field, so it returns the value last committed by login() or
     * setOtherInviteCode, or null after logout.
     */
    public String getOtherInviteCode() {

        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        return sp.getString("otherInviteCode", null);
    }


    /**
     * Also reads storage; selfInviteCode has no setter, so only login() writes it.
     */
    public String getSelfInviteCode() {

        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        return sp.getString("selfInviteCode", null);
    }

    public void setLogined(boolean isLogined) {
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putBoolean("isLogined", isLogined);
        edit.commit();
    }

    /**
     * Status 1 means on duty; both the load default and the reset value are 2, which make this
     * false.
     */
    public boolean isWorkingStatus() {

        return 1 == deliveryManStatus;
    }

    /**
     * Clears every key in the file, including the login flag, then blanks the fields in memory.
     */
    public void logout() {

        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.clear();
        edit.commit();
        reset();
    }

    public void logoutWithToken() {

        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.clear();
        edit.commit();
        reset();

        // Besides the clearing that logout() does, blanks the cookie stored through AppPrefs.
        AppPrefs appPrefs = AppPrefs.get(LPApp.getInstance());
        appPrefs.setCookie("");
    }

    /**
     * Sets status back to 2 and the profile fields to 0 or null; levelStar, picUrl and cityId
     * become null rather than their load defaults, and acountType, isBind, insuranceProtocolFlag
     * and hasUnreadMsg keep their values.
     */
    private void reset() {
        this.id = 0;
        this.deliveryManName = null;
        this.deliveryManMobile = null;
        this.deliveryManEmail = null;
        this.deliveryManStatus = 2;
        this.password = null;
        this.selfInviteCode = null;
        this.otherInviteCode = null;
        this.levelStar = null;
        this.picUrl = null;
        this.deliveryManNo = null;
        this.realName = null;
        this.cityId = null;
        this.grabLimit = null;

        Log.i(TAG, "reset User");
    }

    /**
     * 是否需要投保 （用户是否同意投保协议）
     */
    public boolean isNeedInsurance() {
        // Flag 2 means an insurance agreement is still needed; 1, which is also the load default,
        // means it is not.
        return this.insuranceProtocolFlag == 2;
    }

    /**
     * 设置已同意投保协议
     */
    public void setInsuranced() {
        // Stores 1 in memory and in storage, so isNeedInsurance returns false, including after a
        // restart.
        this.insuranceProtocolFlag = 1;
        SharedPreferences sp = AppUtils.getSharedPreferences(SPKey);
        Editor edit = sp.edit();
        edit.putInt("insuranceProtocolFlag", 1);
        edit.commit();
    }

    @Override
    public String toString() {

        // No separator follows the id, so id 7 and name "li" give "id : 7deliveryManName : li".
        return "id : " + this.id + "deliveryManName : " + this.deliveryManName;
    }

}

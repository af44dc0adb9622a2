/*
 * Keeps the accounts known on this device and the current uid, stored in SharedPreferences as a
 * JSON list and a uid string. initData must run before any save because it supplies the context
 * that saveData writes with; SdkManager calls it after init succeeds. When no current uid is
 * stored, it builds one account from legacy single-user keys, stores it through setCurUser and
 * deletes those keys. Changes go through addUser, which replaces an existing entry in place or
 * appends a new one, and then saves.
 */
package com.galvanex.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvanex.sdk.data.SdkConstant;
import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.utils.JsonUtil;
import com.galvanex.sdk.utils.SPUtil;
import com.galvanex.sdk.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserDataManager {
    private static volatile UserDataManager instance = null;
    private Context context;
    private String curUid; //当前登录的用户uid
    private ArrayList<UserModel> userList;//用户列表

    static final String PF_SDK_VERSION = "qm_sdkver";//sdk版本号
    static final String PF_SDK_USER_LIST = "qm_userlist";//sdk uid设备列表
    static final String PF_SDK_CUR_USER = "qm_curuser";//sdk 当前登录用户的uid
    static final String PF_LAST_UID = "qm_lastuid";//uid
    static final String PF_TOKEN = "qm_token";//token
    static final String PF_LAST_LOGIN_NAME = "qm_lastloginname";//loginname
    static final String PF_EMAIL = "qm_email";//玩家邮箱
    static final String PF_THIRD_NUM = "qm_thirdnum";//玩家正式绑定个数
    static final String PF_FORMAL_BIND = "qm_bind";//玩家正式绑定
    static final String PF_STATUS = "qm_status";
    static final String PF_THIRD_INFO_PREFIX = "qm_third_";



    private UserDataManager() {
    }

    public static UserDataManager getInstance() {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new UserDataManager();
                    instance.curUid = "";
                    instance.userList = new ArrayList<>();
                }
            }
        }
        return instance;
    }

    /**
     * Null when no uid is set or the uid is not in the list.
     */
    public UserModel getCurUser() {
        return getUserByUid(curUid);
    }

    /**
     * Example: with [A, B], setCurUser(C) makes C current and appends it as [A, B, C], while a
     * user carrying B's id replaces B at index 1.
     */
    public void setCurUser(UserModel user) {
        setCurUid(user.getUserId());
        UserModel oldUser = getUserByUid(user.getUserId());
        if (oldUser != null) {
            updateUser(user);
        } else {
            addUser(user, 0);
        }
    }

    public UserModel getUserByIndex(int index) {
        UserModel res = null;
        // Out-of-range indexes give null instead of throwing.
        if (index >= 0 && index < userList.size()) {
            res = userList.get(index);
        }
        return res;
    }

    public UserModel getUserByUid(String uid) {
        UserModel res = null;
        // Returns the first entry with the same id; an empty uid gives null.
        if (userList.size() > 0 && !TextUtils.isEmpty(uid)) {
            for (UserModel user : userList) {
                if (uid.equals(user.getUserId())) {
                    res = user;
                    break;
                }
            }
        }
        return res;
    }

    public void updateUser(UserModel user) {
        // An id not in the list leaves everything unchanged and saves nothing.
        int index = -1;
        for (int i = 0; i < userList.size(); i++) {
            if (user.getUserId().equals(userList.get(i).getUserId())) {
                index = i;
                break;
            }
        }

        // addUser removes the old entry and keeps the position
        if (index != -1) {
            addUser(user, index);
        }
    }

    private void removeUser(UserModel user) {
        // Removes only the first entry with that id.
        for (int i = 0; i < userList.size(); i++) {
            if (user.getUserId().equals(userList.get(i).getUserId())) {
                userList.remove(i);
                break;
            }
        }
    }

    public void addUser(UserModel user, int index) {
        // index is used only when the id already exists and must be at most the list size after
        // removal. Example: [A, B, C] with a new B at 1 removes B to get [A, C], then inserts to
        // get [A, B, C]; a new user is appended whatever index is.
        UserModel oldUser = getUserByUid(user.getUserId());
        if (oldUser != null) {
            removeUser(oldUser);
            userList.add(index, user);
        } else {
            userList.add(user);
        }
        // Every add or replace writes the whole list straight away.
        saveData();
    }

    public ArrayList<UserModel> getUserList() {
        // Returns the manager's own list, so changes made by callers are saved with the next
        // write.
        return userList;
    }

    public String getCurUid() {
        return curUid;
    }

    public void setCurUid(String curUid) {
        this.curUid = curUid;
    }

    private String formatUserListToString() {
        return JsonUtil.toJson(userList);
    }

    private void initUserListFromString(String info) {
        Gson gson = new Gson();
        Type typeToken = new TypeToken<ArrayList<UserModel>>() {
        }.getType();
        // Gson replaces the whole in-memory list with the stored one.
        userList = gson.fromJson(info, typeToken);
    }

    public void saveData() {
        final SharedPreferences.Editor editor = SPUtil.getPreferenceEdit(context);

        // An empty uid or empty list leaves the stored value as it was rather than clearing it.
        if (!StringUtil.isEmpty(curUid)) {
            editor.putString(PF_SDK_CUR_USER, curUid);
        }

        if (userList.size() > 0) {
            editor.putString(PF_SDK_USER_LIST, formatUserListToString());
        }

        editor.putString(PF_SDK_VERSION, SdkConstant.SDK_BUILD);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public void initData(Context context) {
        this.context = context;
        String userListStr = SPUtil.getString(context, PF_SDK_USER_LIST, "");
        // A missing key leaves the list as it was.
        if (!StringUtil.isEmpty(userListStr)) {
            initUserListFromString(userListStr);
        }

        String userStr = SPUtil.getString(context, PF_SDK_CUR_USER, "");
        if (!StringUtil.isEmpty(userStr)) {
            setCurUid(userStr);
        } else {
            //判断老版本数据拷贝
            String uid = SPUtil.getString(context, PF_LAST_UID, "");
            if (!StringUtil.isEmpty(uid)) {
                UserModel user = new UserModel();
                user.setUserId(uid);
                user.setEmail(SPUtil.getString(context, PF_EMAIL, ""));
                user.setToken(SPUtil.getString(context, PF_TOKEN, ""));
                user.setLoginName(SPUtil.getString(context, PF_LAST_LOGIN_NAME, ""));
                user.setFormalBind(SPUtil.getInt(context, PF_FORMAL_BIND, 0));
                user.setStatus(SPUtil.getInt(context, PF_STATUS, 0));

                // The migrated account is saved in the new format before the legacy keys are
                // removed, so migration runs once.
                setCurUser(user);
                cleanOldData();
            }
        }
    }

    private void cleanOldData() {
        final SharedPreferences.Editor editor = SPUtil.getPreferenceEdit(context);

        editor.remove(PF_LAST_LOGIN_NAME);
        editor.remove(PF_LAST_UID);
        editor.remove(PF_TOKEN);
        editor.remove(PF_THIRD_NUM);
        // Only the third-party entry with suffix "0" is removed.
        editor.remove(PF_THIRD_INFO_PREFIX + "0");
        editor.remove(PF_FORMAL_BIND);
        editor.remove(PF_EMAIL);
        editor.remove(PF_STATUS);

        editor.commit();
    }
}

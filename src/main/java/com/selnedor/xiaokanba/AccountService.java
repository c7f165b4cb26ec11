package com.selnedor.xiaokanba;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.dianping.movieheaven.model.UserInfo;
import com.dianping.movieheaven.utils.PreferenceManager;

/**
 * The account of this device: its token and user info, kept in the preferences. Signed out, the
 * token is empty and the user info is an empty one.
 */
public class AccountService {

    public String getToken() {
        // A signed-out device reads as the empty token "".
        return PreferenceManager.getInstance().getStringValue("token", "");
    }

    public UserInfo getUserInfo() {
        String json = PreferenceManager.getInstance().getStringValue("user_info", null);
        // UserInfo has no setters for its name and id, so fastjson reads its fields.
        return TextUtils.isEmpty(json) ? new UserInfo() : JSON.parseObject(json, UserInfo.class, Feature.SupportNonPublicField);
    }

    public void setUserInfo(UserInfo userInfo) {
        // Saved as JSON by field name. A renamed UserInfo field loses its saved value on the next
        // read.
        PreferenceManager.getInstance().saveString("user_info", JSON.toJSONString(userInfo));
    }
}

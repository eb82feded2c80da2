package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

import java.util.Vector;

/**
 * A login result or stored login record. The tokens are kept as a list of typed UserToken; the
 * access token is the QQ or WX access token, the pay token the one of type TYPE_PAY.
 */
public class UserLoginRet extends BaseRet {
    private static final String DEFAULT_REG_CHANNEL = "00000000";

    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public long create_timestamp;
    public long update_timestamp;
    public Vector<UserToken> token = new Vector<UserToken>();

    /** 0 a fresh login, 1 a login from a stored record, 3 a logout. */
    private int mLoginType;
    private String mRegChannel = DEFAULT_REG_CHANNEL;

    public UserLoginRet() {
    }

    /** Copies every field of the given result into this one; a null source leaves this unchanged. */
    public void copy(UserLoginRet src) {
        if (src == null) {
            return;
        }
        ret = src.ret;
        flag = src.flag;
        msg = src.msg;
        platform = src.platform;
        open_id = src.open_id;
        pf = src.pf;
        pf_key = src.pf_key;
        create_timestamp = src.create_timestamp;
        update_timestamp = src.update_timestamp;
        mLoginType = src.mLoginType;
        mRegChannel = src.mRegChannel;
        token = new Vector<UserToken>();
        for (UserToken t : src.token) {
            token.add(new UserToken(t.type, t.value, t.expiration));
        }
    }

    /** The first token of the given type, or null when the record has none. */
    public UserToken getTokenByType(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                return t;
            }
        }
        return null;
    }

    public String getAccessToken() {
        UserToken t = getTokenByType(UserToken.TYPE_QQ_ACCESS);
        if (t == null) {
            t = getTokenByType(UserToken.TYPE_WX_ACCESS);
        }
        return t == null ? "" : t.value;
    }

    public String getPayToken() {
        UserToken t = getTokenByType(UserToken.TYPE_PAY);
        return t == null ? "" : t.value;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public String getRegChannel() {
        return mRegChannel;
    }

    public void setRegChannel(String regChannel) {
        mRegChannel = regChannel;
    }

    @Override
    public String toString() {
        return "UserLoginRet{" + super.toString() + ", platform=" + platform + ", open_id=" + open_id
                + ", pf=" + pf + ", pf_key=" + pf_key + ", loginType=" + mLoginType + ", regChannel="
                + mRegChannel + ", create_timestamp=" + create_timestamp + ", update_timestamp="
                + update_timestamp + ", token=" + token + "}";
    }
}

package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

import java.util.Vector;

/** The result of a profile query; info_type 1 is the user's own profile. */
public class UserRelationRet extends BaseRet {
    public int platform;
    public int info_type;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();

    public UserRelationRet() {
    }

    @Override
    public String toString() {
        return "UserRelationRet{" + super.toString() + ", platform=" + platform + ", info_type="
                + info_type + ", persons=" + persons + "}";
    }
}

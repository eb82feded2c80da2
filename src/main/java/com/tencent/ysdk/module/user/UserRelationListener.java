package com.tencent.ysdk.module.user;

/** Receives the result of a profile query. */
public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}

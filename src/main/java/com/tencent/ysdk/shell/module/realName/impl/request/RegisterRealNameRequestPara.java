package com.tencent.ysdk.shell.module.realName.impl.request;

/**
 * The form's values: the name, the index of the chosen ID type as text, and the ID number.
 */
public class RegisterRealNameRequestPara {
    public String real_name = "";
    public String cert_type = "";
    public String cert_id = "";
}

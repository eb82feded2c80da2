/*
 * A plain profile record whose public fields start as empty strings and are filled directly by
 * whoever parses a platform's reply.
 */
package com.tencent.ysdk.module.user;

/** A user's profile as a platform returns it. */
public class PersonInfo {
    public String nickName = "";
    public String openId = "";
    public String userId = "";
    public String gender = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";
    public String province = "";
    public String city = "";
    public String country = "";

    public PersonInfo() {
    }

    @Override
    public String toString() {
        // Leaves out the three picture URLs, so a logged profile shows names and place but not the
        // pictures.
        return "PersonInfo{nickName=" + nickName + ", openId=" + openId + ", userId=" + userId
                + ", gender=" + gender + ", province=" + province + ", city=" + city + ", country="
                + country + "}";
    }
}

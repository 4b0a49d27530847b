package com.beltatro.adas.bean;

import java.util.List;

/**
 * Reply of app/user/getUserInfo: {code:"0", data:{headimgurl, nickname, phone, userCarList:[...]}}.
 * The code is a string here; headimgurl holds the avatar as Base64 image text.
 */
public class UserInfoDetailBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String headimgurl;
        private String nickname;
        private String phone;
        private List<UserCarListBean> userCarList;

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public List<UserCarListBean> getUserCarList() {
            return userCarList;
        }
    }
}

/*
 * Gson fills the fields by name, and the two nested classes follow the reply's nesting. The
 * setters also allow building a reply by hand. A field missing from the JSON keeps its default,
 * which is 0 for code and userId and null for the rest.
 */
package com.beltatro.adas.bean;

/**
 * Reply of app/user/login and app/user/weChatBindPhone:
 * {code, message, data:{accessToken, user:{userId, phone, username}}}.
 */
public class BindPhoneBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so Gson can create it without an outer BindPhoneBean instance.
     */
    public static class DataBean {
        private String accessToken;
        private UserBean user;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /**
     * A sibling of DataBean rather than nested in it, yet it still maps to data.user through
     * DataBean's user field.
     */
    public static class UserBean {
        private int userId;
        private String phone;
        private String username;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}

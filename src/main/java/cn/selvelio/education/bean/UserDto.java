/*
 * Holds a user record as plain mutable properties: several ids, a code, a type, a name, a phone
 * number, an avatar, a token and an int status. No method checks or relates these values, and each
 * setter only stores its argument. Unset strings read as null and the status reads as 0.
 */
package cn.selvelio.education.bean;

public class UserDto {
    private String id;
    private String cuserId;
    private String userCode;
    /**
     * A String; NetworkTask reads a userType from SPUtils as a String for its header, not from
     * this field.
     */
    private String userType;
    private String username;
    private String telephone;
    private String loginAvatar;
    private String teacherId;
    /**
     * Setting this field does not change request headers by itself, because NetworkTask reads the
     * token saved through SPUtils rather than this property.
     */
    private String token;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCuserId() {
        return cuserId;
    }

    public void setCuserId(String cuserId) {
        this.cuserId = cuserId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLoginAvatar() {
        return loginAvatar;
    }

    public void setLoginAvatar(String loginAvatar) {
        this.loginAvatar = loginAvatar;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

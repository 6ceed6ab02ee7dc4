package com.dorratec.unicorn.server;

/**
 * One member (user account) of the backend stand-in, as data.json seeds it; field names are the
 * data file's keys.
 */
public class Member {

    /*** member number, the user's own invitation code */
    String number;
    /*** log-in account and referral code: the phone for phone registrations, else the number */
    String account;
    String phone;
    String password;
    String nick;
    /*** 0 女, 1 男 */
    int sex = 1;
    /*** avatar: a path on this server or an absolute URL */
    String photo;
    String openid;
    String unionid;
    /*** number of the referrer, null while none is bound */
    String parent;
    /*** index into grades.list of data.json */
    int grade;
    double experience;
    /*** balance */
    double amount;
    /*** pay password, null while none is set */
    String payPassword;
    /*** Taobao (Baichuan) authorisation given */
    boolean aliBaiChuan;
    /*** the SMS code of the last phone log-in: the app keeps it and replays it as the password of Login2 */
    transient String loginCode;

    public String getNumber() {
        return number;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public int getGrade() {
        return grade;
    }

    public String getParent() {
        return parent;
    }
}

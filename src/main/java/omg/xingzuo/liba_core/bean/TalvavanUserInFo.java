package omg.xingzuo.liba_core.bean;

import java.io.Serializable;

/**
 * The signed-in user's constellation profile, passed between screens as an intent extra.
 * gender: 0 female, 1 male, 2 not given; birthday in epoch millis, 0 when not given;
 * birth_place as "province-city-district"; timezone in whole hours. The text fields may be null
 * when the user service has none.
 */
public class TalvavanUserInFo implements Serializable, Cloneable {

    private String avatar;
    private String nickName;
    private int gender = 2;
    private long birthday;
    private String birth_place;
    private String userId;
    private String phone;
    private int timezone = 8;

    public TalvavanUserInFo() {
    }

    public TalvavanUserInFo(String avatar, String nickName, int gender, long birthday, String birth_place, String userId) {
        this.avatar = avatar;
        this.nickName = nickName;
        this.gender = gender;
        this.birthday = birthday;
        this.birth_place = birth_place;
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getBirth_place() {
        return birth_place;
    }

    public void setBirth_place(String birth_place) {
        this.birth_place = birth_place;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    /**
     * A field-by-field copy; every field is a value or an immutable string.
     */
    @Override
    public TalvavanUserInFo clone() {
        try {
            return (TalvavanUserInFo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "TalvavanUserInFo{userId=" + userId + ", nickName=" + nickName + ", gender=" + gender
                + ", birthday=" + birthday + ", birth_place=" + birth_place + ", timezone=" + timezone
                + ", avatar=" + avatar + "}";
    }
}

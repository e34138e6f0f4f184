/*
 * Describes a user both as a Room row in USER_INFO_V2, with a unique index on wf_id, and as a Gson
 * model. Persisted columns hold identity, profile, balances, type, token and an extension object
 * that ExtensionConverter stores as JSON text. Fields marked @Ignore, such as guard, label,
 * switch, experience and crown data, exist only in memory after parsing. Several setters skip
 * null, empty or sentinel input so that a partial update keeps the existing values, and many
 * return this for chaining. Role checks read Label, Switch and MagicFingerManager.
 */
package com.velviria.feelsowarm.database.entity.user;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverter;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.MagicFingerManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 描述:用户信息
 */
@Entity(tableName = "USER_INFO_V2", indices = {@Index(value = "wf_id", unique = true)})
public class UserInfo extends HttpBaseModel implements Cloneable {

    // Role tags for getUserRole, which only ever adds USER_TYPE_MAGIC_FINGER.
    public static final String USER_TYPE_MAGIC_FINGER = "magic_finger"; //神算子标识
    public static final String USER_TYPE_ROOM_MANAGER = "room_manager";
    public static final String USER_TYPE_ROOM_GUEST = "room_guest";
    public static final String USER_TYPE_NEW_USER = "new_user";
    public static final int USER_GENDER_FEMALE = 0;
    public static final int USER_GENDER_MALE = 1;
    public static final int USER_GENDER_SECRET = 2;
    // Values for the int type field. isTalent compares type against USER_TYPE_TALENT.
    public static final int USER_TYPE_GENERAL = 1;
    public static final int USER_TYPE_TALENT = 2; //主播
    public static final int USER_TYPE_UNDERREVIEW = 3;
    private static final long serialVersionUID = 4391985803916857638L;
    // Birthday sentinel checked by isUndefinedBirthday. A stored birthday equal to this value
    // counts as not set.
    private static final long UNDEFINED_BIRTHDAY = -2209017600L;
    /**
     * 用户id
     */
    @PrimaryKey
    @NonNull
    @SerializedName(value = "id", alternate = "user_id")
    private String id;
    /**
     * im_token
     */
    private String im_token;
    /**
     * wfid
     */
    private int wf_id;
    /**
     * 用户昵称
     */
    private String user_name;
    /**
     * 手机号码
     */
    private String phone;
    /**
     * 性别 0：女；1：男；2：保密；
     */
    private int gender;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 生日
     */
    private long birthday;
    /**
     * 签名
     */
    private String signature;
    /**
     * 描述
     */
    private String description;
    /**
     * cion余额
     */
    private int mRechargeCionBalance;
    // Income balance, kept apart from the recharge balance and added to it in getAllCionBalance.
    private int mIncomeCionBalance;
    /**
     * 预留字段
     */
    @Ignore
    private String address;
    /**
     * 哇表id
     */
    private int warm_id;
    // Room cannot store ExtensionBean directly, so ExtensionConverter turns it into a JSON string
    // column and back.
    @TypeConverters(ExtensionConverter.class)
    /**
     * 对象
     */
    private ExtensionBean extension;
    // Fields marked @Ignore get no column. They are filled only from JSON or by setters, and a row
    // read back from Room has them at their defaults.
    @SerializedName("experience")
    @Ignore
    private Experience experience;
    @Ignore
    private String created_at;//创建时间

    /**
     * 头像挂件
     */
    @SerializedName("headdress_url")
    @Ignore
    private String headWearUrl;
    @Ignore
    private int mAccompanyBalance;
    @SerializedName("guard")
    @Ignore
    private Guard mGuard;
    @SerializedName("label")
    @Ignore
    private Label mLabel;
    @SerializedName("crown_rank")
    @Ignore
    private int crownRank;
    // Integer.MIN_VALUE marks an absent crown day. setCrownDay refuses this value, so once a day
    // is set it cannot be reset to absent through that setter.
    @SerializedName("crown_day")
    @Ignore
    private int crownDay = Integer.MIN_VALUE;
    @SerializedName("remain_day")
    @Ignore
    private int mRemainDay;
    // Uses the int minimum widened to long as the absent marker, which matches the check in
    // setMagicFingerTime.
    @SerializedName("magic_finger_time")
    @Ignore
    private long magicFingerTime = Integer.MIN_VALUE;
    @SerializedName("switch")
    @Ignore
    private Switch mSwitch;
    // Type and token are plain persisted columns, and type drives isTalent.
    private int type;
    private String token;

    // Room builds rows through this no-arg constructor and fills the fields afterwards, so field
    // initializers such as the crown day sentinel apply.
    public UserInfo() {
    }

    // Marked @Ignore so Room does not pick it. It leaves warm_id and all ignored fields at their
    // defaults, so getWarmId falls back to wf_id.
    @Ignore
    public UserInfo(String token, String id, String im_token, int wf_id, String user_name, String phone, int gender,
                    String avatar, long birthday, String signature, String description,
                    int rechargeCionBalance, int incomeCionBalance, int type, ExtensionBean extension) {
        this.token = token;
        this.id = id;
        this.im_token = im_token;
        this.wf_id = wf_id;
        this.user_name = user_name;
        this.phone = phone;
        this.gender = gender;
        this.avatar = avatar;
        this.birthday = birthday;
        this.signature = signature;
        this.description = description;
        mRechargeCionBalance = rechargeCionBalance;
        mIncomeCionBalance = incomeCionBalance;
        this.type = type;
        this.extension = extension;
    }

    // Zero is treated as no data and skipped, so an update without a rank keeps the previous rank.
    // Returns this for chaining.
    public UserInfo setCrownRank(int crownRank) {
        if (crownRank != 0) {
            this.crownRank = crownRank;
        }
        return this;
    }

    // Builds a fresh list on each call. The list holds USER_TYPE_MAGIC_FINGER while isMagicFinger
    // is true and is empty otherwise.
    public List<String> getUserRole() {
        List<String> list = new ArrayList<>();
        if (isMagicFinger()) {
            list.add(USER_TYPE_MAGIC_FINGER);
        }
        return list;
    }

    public Label getLabel() {
        return mLabel;
    }

    public int getCrownRank() {
        return crownRank;
    }

    public int getCrownDay() {
        return crownDay;
    }

    // Ignores the Integer.MIN_VALUE marker, so merging data that lacks crown_day leaves the
    // current value in place.
    public UserInfo setCrownDay(int crownDay) {
        if (crownDay != Integer.MIN_VALUE) {
            this.crownDay = crownDay;
        }
        return this;
    }

    public int getRemainDay() {
        return mRemainDay;
    }

    public UserInfo setRemainDay(int remainDay) {
        mRemainDay = remainDay;
        return this;
    }

    // A null label is skipped, so isCompany keeps answering from the previous label.
    public UserInfo setLabel(Label label) {
        if (label != null) {
            mLabel = label;
        }
        return this;
    }

    // Falls back to wf_id while warm_id is 0. For example, warm_id 0 with wf_id 12345 gives
    // "12345", while warm_id 678 gives "678".
    public String getWarmId() {
        if (warm_id == 0) {
            return String.valueOf(wf_id);
        }
        return String.valueOf(warm_id);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getWarm_id() {
        return warm_id;
    }

    public void setWarm_id(int warm_id) {
        this.warm_id = warm_id;
    }

    public Guard getGuard() {
        return mGuard;
    }

    public void setGuard(Guard guard) {
        mGuard = guard;
    }

    public Experience getExperience() {
        return experience;
    }

    public UserInfo setExperience(Experience experience) {
        this.experience = experience;
        return this;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }

    public int getWf_id() {
        return wf_id;
    }

    public void setWf_id(int wf_id) {
        this.wf_id = wf_id;
    }

    public String getUserName() {
        return user_name;
    }

    // Null or empty names are ignored, so this setter cannot clear the stored nickname.
    public void setUser_name(String user_name) {
        if (!TextUtils.isEmpty(user_name)) {
            this.user_name = user_name;
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    // Uses the same guard as setUser_name: a null or empty avatar keeps the current one.
    public void setAvatar(String avatar) {
        if (!TextUtils.isEmpty(avatar)) {
            this.avatar = avatar;
        }
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 是否是主播
     */
    public boolean isTalent() {
        return type == USER_TYPE_TALENT;
    }

    public int getAccompanyBalance() {
        return mAccompanyBalance;
    }

    public void setAccompanyBalance(int balance) {
        this.mAccompanyBalance = balance;
    }

    public ExtensionBean getExtension() {
        return extension;
    }

    // Null is skipped, which keeps the existing extension.
    public void setExtension(ExtensionBean extension) {
        if (extension != null) {
            this.extension = extension;
        }
    }

    public int getRechargeCionBalance() {
        return mRechargeCionBalance;
    }

    public UserInfo setRechargeCionBalance(int balance) {
        mRechargeCionBalance = balance;
        return this;
    }

    public int getIncomeCionBalance() {
        return mIncomeCionBalance;
    }

    public UserInfo setIncomeCionBalance(int balance) {
        mIncomeCionBalance = balance;
        return this;
    }

    /**
     * 获取总的cion余额
     */
    public int getAllCionBalance() {
        // Plain int addition of the income and recharge balances, for example 120 + 30 = 150. A
        // sum above Integer.MAX_VALUE wraps around.
        return mIncomeCionBalance + mRechargeCionBalance;
    }

    public boolean isMagicFinger() {
        // Answers from MagicFingerManager's remaining seconds, not from this object's
        // magicFingerTime. Every UserInfo therefore gives the same answer at a given moment.
        return MagicFingerManager.getRemainingSeconds() > 0L;
    }

    public long getMagicFingerTime() {
        return magicFingerTime;
    }

    public UserInfo setMagicFingerTime(long magicFingerTime) {
        // Skips the absent marker, so a payload without magic_finger_time keeps the known value.
        if (magicFingerTime != Integer.MIN_VALUE) {
            this.magicFingerTime = magicFingerTime;
        }
        return this;
    }

    public void setHeadWearUrl(String url) {
        headWearUrl = url;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public boolean isUndefinedBirthday() {
        // Exact match against UNDEFINED_BIRTHDAY, so a birthday of 0 is not treated as undefined.
        return getBirthday() == UNDEFINED_BIRTHDAY;
    }

    public Switch getSwitch() {
        return mSwitch;
    }

    /**
     * 用户是否开启了直播会员推荐功能, true 开启
     */
    public boolean isFollowSug() {
        // False when no switch was parsed. Otherwise it delegates to Switch.isFollowSug, which is
        // true when is_follow_sug is 0.
        return mSwitch != null && mSwitch.isFollowSug();
    }

    public boolean isNewRegister() {
        // False without a switch, and true only when is_register was 1.
        return mSwitch != null && mSwitch.isFirstRegister();
    }

    // Clears the register flag in place on the current Switch, and does nothing when no switch is
    // set.
    public void setNotNewRegister() {
        if (mSwitch != null) {
            mSwitch.setNotFirstRegister();
        }
    }

    // Reads the accompany flag from the label. A missing label, or any value other than 1, gives
    // false.
    public boolean isCompany() {
        return mLabel != null && mLabel.getIsAccompany() == 1;
    }

    public UserInfo setSwitch(Switch sw) {
        mSwitch = sw;
        return this;
    }

    // Delegates to the superclass clone and returns null only if CloneNotSupportedException is
    // caught. This method does not copy the nested Guard, Label, Switch, Experience or
    // ExtensionBean objects.
    @Override
    public UserInfo clone() {
        UserInfo info = null;
        try {
            info = (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    // Alias pair for the recharge balance that reads and writes the same field as
    // getRechargeCionBalance.
    public int getMCionBalance() {
        return mRechargeCionBalance;
    }

    public void setMCionBalance(int mCionBalance) {
        this.mRechargeCionBalance = mCionBalance;
    }

    // Another accessor pair on the recharge balance field. The pair below does the same for the
    // income balance.
    @Ignore
    public int getMRechargeCionBalance() {
        return mRechargeCionBalance;
    }

    public void setMRechargeCionBalance(int mRechargeCionBalance) {
        this.mRechargeCionBalance = mRechargeCionBalance;
    }

    @Ignore
    public int getMIncomeCionBalance() {
        return mIncomeCionBalance;
    }

    public void setMIncomeCionBalance(int mIncomeCionBalance) {
        this.mIncomeCionBalance = mIncomeCionBalance;
    }

    public String getUser_name() {
        return user_name;
    }


    // Compares only gender, birthday, name, signature, address and description, and Objects.equals
    // treats two nulls as equal. Avatar, phone and balances are not compared, and o must not be
    // null.
    public boolean hasSameProfileAs(UserInfo o) {
        return gender == o.gender &&
                birthday == o.birthday &&
                Objects.equals(user_name, o.user_name) &&
                Objects.equals(signature, o.signature) &&
                Objects.equals(address, o.address) &&
                Objects.equals(description, o.description);
    }

    // A null or empty avatar returns false. Otherwise the result is true only for an exact match
    // with the fixed default image address.
    public boolean isDefaultAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            return false;
        }
        return TextUtils.equals("https://cdn.example/image/6eddfc382e1c50-300x300.png", avatar);
    }

    public String getCreated_at() {
        return created_at;
    }

    // Room type converters for the extension column. Both directions map null to null, so a
    // missing extension stays a null column.
    public static class ExtensionConverter {

        @TypeConverter
        public static ExtensionBean toExtensionBean(String value) {
            if (value == null) {
                return null;
            }

            return GsonHolder.fromJson(value, ExtensionBean.class);
        }

        @TypeConverter
        public static String toJsonString(ExtensionBean value) {
            if (value == null) {
                return null;
            }

            return GsonHolder.toJson(value);
        }
    }


    // Counters, notice setting and location that UserInfo stores as one JSON string through
    // ExtensionConverter.
    @Entity
    public static class ExtensionBean implements Serializable, Cloneable {

        private static final long serialVersionUID = 1872929098781127946L;

        private int praise_num; //点赞数
        private int collect_num; //收藏数
        private int publish_num; //发布动态数
        private int follow_num; //关注数
        private int fans_num; //粉丝数；
        private int notice_setup; //通知设置 1 接收通知，2 拒收通知

        private String area; //地域
        private String province; //省份
        private String city; // 城市

        @Ignore
        private int is_admin;

        public int getIs_admin() {
            return is_admin;
        }
        public void setIs_admin(int is_admin) {
            this.is_admin = is_admin;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public int getNotice_setup() {
            return notice_setup;
        }

        public void setNotice_setup(int notice_setup) {
            this.notice_setup = notice_setup;
        }

        public int getPraise_num() {
            return praise_num;
        }

        public void setPraise_num(int praise_num) {
            this.praise_num = praise_num;
        }

        public int getPublish_num() {
            return publish_num;
        }

        public void setPublish_num(int publish_num) {
            this.publish_num = publish_num;
        }

        public int getFollow_num() {
            return follow_num;
        }

        public void setFollow_num(int follow_num) {
            this.follow_num = follow_num;
        }

        public int getFans_num() {
            return fans_num;
        }

        public void setFans_num(int fans_num) {
            this.fans_num = fans_num;
        }

        /**
         * Uses camel-case accessor names, while the field keeps the collect_num spelling.
         */
        public int getCollectNum() {
            return collect_num;
        }

        public void setCollectNum(int collect_num) {
            this.collect_num = collect_num;
        }

        /**
         * Object.clone copies every field. All fields are primitives or Strings, so the copy is
         * independent of the original. Null is returned only if CloneNotSupportedException is
         * caught.
         */
        @Override
        public ExtensionBean clone() {
            ExtensionBean extensionBean = null;
            try {
                extensionBean = (ExtensionBean) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return extensionBean;
        }

    }
}

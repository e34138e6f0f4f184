/*
 * Serializable data holder for one prize coupon as parsed by PrizeFragment, with plain getters and
 * setters for each field and a toString listing all of them. The static getSaleDiscount turns the
 * stored num into the discount digits shown next to a coupon's name.
 */
package oms.mmc.pay.prize;

import java.io.Serializable;

/**
 * 奖券实体类。
 */
public class MMCPrizeEntity implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 8826423976049764253L;

    /**
     * PrizeFragment treats the value "1" with a non-zero num as a coupon whose name is followed by
     * that amount; any other value uses the discount form from getSaleDiscount.
     */
    private String priceType; // 优惠券分类
    private String prizeid; // 优惠券ID
    private String prizeruleid; // 规则ID
    private String prizename; // 优惠券名称
    /**
     * PrizeFragment lets the user pick a coupon only when this is 0 or 4.
     */
    private int prizestatus; // 优惠券状态
    private String overtime; // 优惠券时间
    // 打折时为折扣率
    // 点卡时为点卡数额
    private float num;
    private String code; // 优惠券码

    private int totallimit; // 优惠券总个数
    private int currentlimit; // 优惠券单个用户抽取个数

    private String curl; // 优惠券介绍URL
    private String extra; // 优惠券附加信息
    private String productidAndroid; // 优惠券实际兑换产品ID

    @Override
    public String toString() {
        return "MMCPrizeEntity{" + "priceType='" + priceType + '\'' + ", prizeid='" + prizeid + '\'' + ", prizeruleid='"
               + prizeruleid + '\'' + ", prizename='" + prizename + '\'' + ", prizestatus=" + prizestatus + ", overtime='" + overtime
               + '\'' + ", num=" + num + ", code='" + code + '\'' + ", totallimit=" + totallimit + ", currentlimit=" + currentlimit
               + ", curl='" + curl + '\'' + ", extra='" + extra + '\'' + ", productidAndroid='" + productidAndroid + '\'' + '}';
    }

    /**
     * 折扣换算
     */
    public static String getSaleDiscount(float discount) {
        // Splits the integer part into tens and units: 85 gives units 5 and tens 8, so "85"; 80
        // gives units 0, so the shorter "8" from 80 / 10. A fractional part is dropped, so 85.5
        // also gives "85", and a value under 10 such as 5 gives "05".
        int syu = (int) (discount % 10);
        try {
            if (syu == 0) {
                return String.valueOf(((int) discount) / 10);
            }

            return String.valueOf(((int) (discount / 10f))) + String.valueOf(syu);
        } catch (Exception e) {
            return null;
        }
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getPrizeid() {
        return prizeid;
    }

    public void setPrizeid(String prizeid) {
        this.prizeid = prizeid;
    }

    public String getPrizeruleid() {
        return prizeruleid;
    }

    public void setPrizeruleid(String prizeruleid) {
        this.prizeruleid = prizeruleid;
    }

    public String getPrizename() {
        return prizename;
    }

    public void setPrizename(String prizename) {
        this.prizename = prizename;
    }

    public int getPrizestatus() {
        return prizestatus;
    }

    public void setPrizestatus(int prizestatus) {
        this.prizestatus = prizestatus;
    }

    public String getOvertime() {
        return overtime;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }

    public float getNum() {
        return num;
    }

    public void setNum(float num) {
        this.num = num;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTotallimit() {
        return totallimit;
    }

    public void setTotallimit(int totallimit) {
        this.totallimit = totallimit;
    }

    public int getCurrentlimit() {
        return currentlimit;
    }

    public void setCurrentlimit(int currentlimit) {
        this.currentlimit = currentlimit;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getProductidAndroid() {
        return productidAndroid;
    }

    public void setProductidAndroid(String productidAndroid) {
        this.productidAndroid = productidAndroid;
    }

}

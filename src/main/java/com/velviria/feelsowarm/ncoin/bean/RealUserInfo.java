/*
 * Carries the bound user's ID card number, phone number and real name on top of the StateResult
 * status fields, exposed read-only; field names must match the response keys.
 */
package com.velviria.feelsowarm.ncoin.bean;

import com.velviria.feelsowarm.base.bean.StateResult;

/**
 * 已绑定的用户信息
 */
public class RealUserInfo extends StateResult {
    private String id_number;
    private String phone;
    private String real_name;

    // 身份证号
    public String getIdNumber() {
        return id_number;
    }

    // 手机号
    public String getPhone() {
        return phone;
    }

    //真实姓名
    public String getRealName() {
        return real_name;
    }
}

/*
 * Describes one selectable online payment method and builds lists of them from two JSON shapes.
 * The first is a plain array of objects with paymodeId, isRecommend, paymodeName, recommendString
 * and description, read from a string resource or a config string. The second is a server response
 * with code and data, whose entries are mapped to mode IDs by their mark. getPayParamsV2 fetches
 * the second shape over HTTP and passes the parsed list, or null, to a callback. getFinalParams
 * then moves recommended entries to the front and drops entries whose handler is null; the methods
 * are static and share only the mode ID constants.
 */
package oms.mmc.pay;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.MMCHttpClient;
import com.velviria.base.http.error.HttpError;
import com.velviria.sdk_pay.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import oms.mmc.pay.alipay.AliPayHandler;
import oms.mmc.pay.gmpay.GMPayManagerV3;
import oms.mmc.pay.unionpay.UnionPayHandler;
import oms.mmc.pay.wxpay.WxPayHandler;
import oms.mmc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付方式的可配置项
 */
public class MMCPayOnLineParams implements Serializable {
    /**
     * Keeping this value fixed lets instances serialized earlier still deserialize after fields
     * are added; changing it makes those old streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2262087997496275232L;
    private static final String TAG = "MMCPayOnLineParams";

    /**
     * 支付宝的Id
     */
    public static final String ALI_PAY_MODE_ID = "1";
    /**
     * 微信支付的Id
     */
    public static final String WX_PAY_MODE_ID = "2";
    /**
     * 银联支付的Id
     */
    public static final String UNION_PAY_MODE_ID = "3";
    /**
     * GM支付的Id
     */
    public static final String GM_PAY_MODE_ID = "4";
    /**
     * 微信H5支付的Id
     */
    public static final String WXH5_PAY_MODE_ID = "5";

    /**
     * Used by both parsers, which create an empty instance and assign the public fields one by
     * one.
     */
    public MMCPayOnLineParams() {
    }

    /**
     * Sets only the five fields of the plain-array format; type, mark and iconUrl stay null.
     */
    public MMCPayOnLineParams(String paymodeId, String paymodeName, String isRecommend, String recommendString,
                              String dsp) {
        this.paymodeId = paymodeId;
        this.paymodeName = paymodeName;
        this.isRecommend = isRecommend;
        this.recommendString = recommendString;
        this.description = dsp;
    }

    /**
     * 支付方式ID
     */
    public String paymodeId;
    /**
     * 支付方式名称
     */
    public String paymodeName;
    /**
     * <p>
     * 是否推荐支付方式，0为不推荐，1为推荐
     * 推荐方式是支付方式列表根据是否推荐排序，推荐者在最前面
     * </p>
     */
    public String isRecommend;
    /**
     * 推荐文字
     */
    public String recommendString;
    /**
     * 支付方式描述
     */
    public String description;

    /**
     * 支付类型
     */
    public String type;

    /**
     * 支付标识：alipay_app、wechat_app、union_app、wechat_h5
     */
    public String mark;

    /**
     * 支付图标地址
     */
    public String iconUrl;


    @Override
    public String toString() {
        return "MMCPayOnLineParams{" +
                "paymodeId='" + paymodeId + '\'' +
                ", paymodeName='" + paymodeName + '\'' +
                ", isRecommend='" + isRecommend + '\'' +
                ", recommendString='" + recommendString + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", mark='" + mark + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }


    /**
     * 获取默认的初始化在线支付相关参数
     *
     * @param c      Context
     * @param isGame 是否使用GM支付的默认参数
     * @return 支付参数
     */
    public static List<MMCPayOnLineParams> getDefaultParams(Context c, boolean isGame) {
        // The isGame flag only chooses which string resource to read; both are parsed by the same
        // getParams code, so both must hold a JSON array in that format.
        String defaultValue = isGame ?
                c.getString(R.string.com_velviria_pay_default_online_params_gm) :
                c.getString(R.string.com_velviria_pay_default_online_params);
        return getParams(defaultValue);
    }


    /**
     * 获取初始化在线支付相关参数
     *
     * @param strParams 初始化参数的json数组String
     * @return 支付参数
     */
    public static List<MMCPayOnLineParams> getParams(String strParams) {
        // Never returns null: an empty or unparsable string yields an empty list, so callers can
        // iterate without a null check.
        List<MMCPayOnLineParams> list = new LinkedList<MMCPayOnLineParams>();
        if (!TextUtils.isEmpty(strParams)) {
            try {
                // If any entry lacks a key, getString throws and the loop stops; entries already
                // added stay in the list, so a bad third entry still returns the first two.
                JSONArray jsonMode = new JSONArray(strParams);
                for (int i = 0; i < jsonMode.length(); i++) {
                    JSONObject json = jsonMode.getJSONObject(i);
                    MMCPayOnLineParams params = new MMCPayOnLineParams();
                    params.paymodeId = json.getString("paymodeId");
                    params.isRecommend = json.getString("isRecommend");
                    params.paymodeName = json.getString("paymodeName");
                    params.recommendString = json.getString("recommendString");
                    params.description = json.getString("description");
                    list.add(params);
                }
            } catch (JSONException e) {
                LogUtil.log(TAG, "values/string 下面的com_mmc_pay_default_online_params字符串配置出错或者友盟在线参数配置出错", e);
            }

        } else {
            LogUtil.log(TAG, "values/string 下面的com_mmc_pay_default_online_params字符串配置出错或者友盟在线参数配置为空");
        }
        return list;
    }


    // 对在线支付列表进行排序，并去除没有实现的支付方式，返回一个最终在线支付列表
    public static List<MMCPayOnLineParams> getFinalParams(List<MMCPayOnLineParams> list, AliPayHandler mAliPayHandler,
                                                          WxPayHandler mWxPayHandler, UnionPayHandler mUnionPayHandler,
                                                          GMPayManagerV3 mGmPayManager) {
        /**
         * list的最终排序 是以推荐为第一优先级排序，后面的依次按照原列表的顺序排序
         */
        //控制显示推荐的在前面
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // Collections.sort is stable, so pairs that compare as 0 keep their input order;
                // only recommendation decides position.
                return compareRecommend((MMCPayOnLineParams) lhs, (MMCPayOnLineParams) rhs);
            }

            /**
             * 如果推荐 则放在前面
             * @param lhs lhs
             * @param rhs rhs
             * @return lhs排序在前则返回-1
             */
            public int compareRecommend(MMCPayOnLineParams lhs, MMCPayOnLineParams rhs) {
                // Only a "1" against a "0" is ordered. For example [ali "0", wx "1", union "0"]
                // sorts to [wx, ali, union].
                if (lhs.isRecommend.equals("1") && rhs.isRecommend.equals("0")) {
                    return -1;
                } else if (lhs.isRecommend.equals("0") && rhs.isRecommend.equals("1")) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });


        //去除没有实现的paymodeId
        ListIterator<MMCPayOnLineParams> it = list.listIterator();
        // Removal goes through the iterator so the list can shrink during the walk without a
        // ConcurrentModificationException. Continuing the example with a null WxPayHandler, the
        // result is [ali, union].
        while (it.hasNext()) {
            MMCPayOnLineParams params = it.next();
            // Each entry has one paymodeId, so at most one of these checks can remove it. The
            // WeChat H5 id "5" is not checked and is always kept.
            if (params.paymodeId.equals(ALI_PAY_MODE_ID) && mAliPayHandler == null) {
                //如果不存在支付宝的实现，移除完事
                it.remove();
            }
            if (params.paymodeId.equals(WX_PAY_MODE_ID) && mWxPayHandler == null) {
                //如果不存在微信的实现，移除完事
                it.remove();
            }
            if (params.paymodeId.equals(UNION_PAY_MODE_ID) && mUnionPayHandler == null) {
                //如果不存在银联的实现，移除完事
                it.remove();
            } if (params.paymodeId.equals(GM_PAY_MODE_ID) && mGmPayManager == null) {
                //如果不存在GM支付的实现，移除完事
                it.remove();
            }
        }
        // The same list passed in is sorted and trimmed in place and then returned.
        return list;
    }

    public static List<MMCPayOnLineParams> toPayList(String jsonStr) {
        // Unlike getParams, failures here return null rather than an empty list, and
        // getPayParamsV2 passes that null straight to its callback.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject mainDataObj = new JSONObject(jsonStr);
            // A response whose code is anything other than 200 is treated as no data, even if it
            // has a data array.
            if (mainDataObj.getInt("code") != 200) {
                return null;
            }
            JSONArray array = mainDataObj.getJSONArray("data");
            if (array == null || array.length() <= 0) {
                return null;
            }
            List<MMCPayOnLineParams> paramsList = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                MMCPayOnLineParams params = new MMCPayOnLineParams();
                params.type = json.getString("type");
                params.mark = json.getString("mark");
                params.iconUrl = json.getString("icon_url");
                // The server's "yes"/other flag is turned into the "1"/"0" form that the sort
                // comparator in getFinalParams expects.
                params.isRecommend = "yes".equals(json.getString("is_recommend")) ? "1" : "0";
                params.paymodeName = json.getString("name");
                params.description = json.getString("description");
                // The mark chooses the mode ID. Entries with an unknown mark are dropped silently,
                // and no mark maps to the GM id, so this list never contains GM payment.
                switch (params.mark) {
                    case "alipay_app":
                        params.paymodeId = ALI_PAY_MODE_ID;
                        paramsList.add(params);
                        break;
                    case "wechat_app":
                        params.paymodeId = WX_PAY_MODE_ID;
                        paramsList.add(params);
                        break;
                    case "union_app":
                        params.paymodeId = UNION_PAY_MODE_ID;
                        paramsList.add(params);
                        break;
                    case "wechat_h5":
                        params.paymodeId = WXH5_PAY_MODE_ID;
                        paramsList.add(params);
                        break;
                    default:
                        break;
                }

            }
            return paramsList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void getPayParamsV2(Context context, String jsonData,
                                      final OrderAsync.OnDataCallBack<List<MMCPayOnLineParams>> callBack) {
        // jsonData is placed into the URL path as is, between the base URL and the "/channels"
        // suffix.
        String url = PayConfig.getPayBaseUrl() + "/" + jsonData + "/channels";
        HttpRequest request = new HttpRequest.Builder(url)
                .setMethod(HttpRequest.GET)
                .setRetryPolicy(7000, 0, 1.0f)
                .build();
        LogUtil.log("获取支付列表url：" + request.getUrl());
        // The application context is passed to the client so the request does not hold on to a
        // shorter-lived context such as an Activity.
        MMCHttpClient.getInstance(context.getApplicationContext()).request(request, new HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            void handleResponse(String s) {
                LogUtil.log("获取支付列表data：" + s);
                // The callback gets null both for a bad or empty body and for an HTTP failure, so
                // callers cannot tell the two cases apart.
                List<MMCPayOnLineParams> paramsList = toPayList(s);
                if (callBack != null) {
                    callBack.onCallBack(paramsList);
                }
            }

            @Override
            public void onError(HttpError aError) {
                if (callBack != null) {
                    // A network or server error is reported as a null list rather than through a
                    // separate error path.
                    callBack.onCallBack(null);
                }
            }
        });
    }


}

package com.velviria.feelsowarm.service.pay;

/**
 * <p>支付页面</p>
 */
public interface PayService {
    /**
     *
     * @return 获取支付页面
     */
    Class<?> getPayActivity();
}

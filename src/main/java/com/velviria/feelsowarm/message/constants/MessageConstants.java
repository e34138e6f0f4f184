/*
 * Holds the chat account used to fetch order-notice messages.
 */
package com.velviria.feelsowarm.message.constants;

public interface MessageConstants {

    /**
     * 发单消息的Account，用于拉取对应信息
     */
    String COMPANY_ORDER_ACCOUNT = "30000000";
}

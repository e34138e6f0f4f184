/*
 * Holds the bank card list response: the StateResult status fields plus a list of cards, each with
 * a bank id, bank name, card number, card type and the tail of the bound phone. Nothing here has a
 * setter, so the values come only from whatever fills the response.
 */
package com.velviria.feelsowarm.ncoin.bean;

import com.velviria.feelsowarm.base.bean.StateResult;

import java.util.List;

/**
 * 银行卡列表返回参数
 */
public class BankCardList extends StateResult {
    private List<BankCard> list;

    public List<BankCard> getList() {
        return list;
    }

    public static class BankCard {
        private int bank_id;
        private String bank_name;
        private String bank_number;
        private String card_type;
        private String phone_end;

        //银行id
        public int getBankId() {
            return bank_id;
        }

        //银行名称
        public String getBankName() {
            return bank_name;
        }

        //银行卡类型
        public String getCardType() {
            return card_type;
        }

        //银行账户
        public String getBankNumber() {
            return bank_number;
        }

        //绑定手机尾号
        public String getPhoneEnd() {
            return phone_end;
        }
    }
}

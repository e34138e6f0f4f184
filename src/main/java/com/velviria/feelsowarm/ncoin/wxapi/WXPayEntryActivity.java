/*
 * Subclasses WXPayActivity without changes, so all behaviour comes from that parent class.
 */
package com.velviria.feelsowarm.ncoin.wxapi;

import com.talvavan.pay.wx.WXPayActivity;

public class WXPayEntryActivity extends WXPayActivity {}

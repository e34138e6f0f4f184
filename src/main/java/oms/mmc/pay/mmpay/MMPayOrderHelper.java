/*
 * Builds the order string for this payment path: it reads the device identifier and channel from
 * the activity, passes them with the caller's ids, content string and extra to
 * OrderAsync.buildOrderJson, and returns the resulting JSON as text.
 */
package oms.mmc.pay.mmpay;

import android.app.Activity;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderAsync;
import oms.mmc.tools.UmengAgent;
import oms.mmc.util.CommonUtils;

@Deprecated
public class MMPayOrderHelper {
	
	public static String buildOrderString(Activity context,String userid,String appid,String productid,MMCPayController.ServiceContent content,String extra){

		
		String deviceid = CommonUtils.getDeviceIdentifier(context);
		String chanel = UmengAgent.getChannel(context);
		
		return OrderAsync.buildOrderJson("1",
				appid, productid, content.getContentString(), chanel, "3",
				userid, deviceid, "CN", extra, null,1).toString();
		
	}


}

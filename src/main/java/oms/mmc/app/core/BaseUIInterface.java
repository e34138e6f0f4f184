package oms.mmc.app.core;

import android.app.Activity;

import java.util.HashMap;

import oms.mmc.app.MMCApplication;
import oms.mmc.versionhelper.HelperRegistry;

/**
 * Shared contract for base screens: application and version-helper access, plus Umeng event
 * reporting. BaseUIDelegate does the work, and activities forward to it.
 */
public interface BaseUIInterface {
	/**
	 * 相当于{@link Activity#getApplication()}。区别是他只会返回{@linkplain MMCApplication}。
	 */
	public MMCApplication getMMCApplication();

	/**
	 * {@link MMCApplication#getMMCVersionHelper()}的快捷方式
	 */
	public HelperRegistry getVersionHelper();

	/**返回最初的{@link Activity}对象*/
	public Activity getActivity();

	/**
	 * 提交事件到Umeng，将会在后台进行数据统计 <br/>
	 * @param obj 事件对象
	 */
	public void onEvent(Object obj);
	/**
	 * 提交事件到Umeng，将会在后台进行数据统计 <br/>
	 * @param obj 事件对象
	 * @param attr kv参数，key与Value的字符串表
	 */
	public void onEvent(Object obj, HashMap<String, String> attr);
	/**
	 * 提交事件到Umeng，将会在后台进行数据统计 <br/>
	 * @param obj 事件对象
	 * @param label 描述
	 */
	public void onEvent(Object obj, String label);
}

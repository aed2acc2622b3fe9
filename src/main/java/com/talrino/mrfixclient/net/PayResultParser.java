/*
 * Holds a static table of payment result codes with their messages, and a static parser that turns
 * a string of key="value" pairs into a JSONObject.
 */
package com.talrino.mrfixclient.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayResultParser {
	String resultCode = null;
	String resultMemo = null;
	String resultData = null;
	boolean parsed = false;
	private static final Map<String, String> codeMessages = new HashMap<String, String>();

	static {
		codeMessages.put("9000", "操作成功");
		codeMessages.put("4000", "系统异常");
		codeMessages.put("4001", "数据格式不正确");
		codeMessages.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		codeMessages.put("4004", "该用户已解除绑定");
		codeMessages.put("4005", "绑定失败或没有绑定");
		codeMessages.put("4006", "订单支付失败");
		codeMessages.put("4010", "重新绑定账户");
		codeMessages.put("6000", "支付服务正在进行升级操作");
		codeMessages.put("6001", "用户中途取消支付操作");
		codeMessages.put("7001", "网页支付失败");
	}

	public static JSONObject parseKeyValues(String raw, String split) {
		JSONObject kv = new JSONObject();
		try {
			// The split argument is a regular expression, so separators such as "|" must be
			// escaped.
			String[] keyValues = raw.split(split);
			for (int i = 0; i < keyValues.length; ++i) {
				String[] keyValue = keyValues[i].split("=");

				System.out.println(PayResultParser.class.getSimpleName()
						+ "===" + ",key " + keyValue[0] + ",value "
						+ keyValue[1] + ", raw string " + keyValues[i]);

				// value有引号，要去掉双引号
				kv.put(
						keyValue[0],
						keyValues[i].substring(keyValue[0].length() + 2,
								keyValues[i].length() - 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kv;
	}
}

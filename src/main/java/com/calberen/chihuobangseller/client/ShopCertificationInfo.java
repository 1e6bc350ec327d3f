/*
 * Holds one shop certification result and converts it to and from a JSON object string. Both
 * directions use the same eight keys, so a string from toString can be read back by restore.
 */
package com.calberen.chihuobangseller.client;

import org.json.JSONException;
import org.json.JSONObject;

//网店认证结果信息
public class ShopCertificationInfo {
	public String shop_id;
	public String shop_full_name;
	public String shop_expiry_date;
	public String operator_name;
	public String license;//图片1的URL地址
	public String other;//图片1的URL地址
	public int certification_state;//3:正在认证，1:已生效，-1:认证失败
	public String create_time;
	
	/**
	 * Keys are read in order. On a malformed string or the first missing or mistyped key, the
	 * JSONException is printed and the object is returned anyway. Fields read before that point
	 * are set and the rest stay null or 0, so the result is never null but may be partly filled.
	 */
	public static ShopCertificationInfo restore(String msg) {
		ShopCertificationInfo scInfo = new ShopCertificationInfo();
		try {
			JSONObject json = new JSONObject(msg);
			scInfo.shop_id = json.getString("shop_id");
			scInfo.shop_full_name = json.getString("shop_full_name");
			scInfo.shop_expiry_date = json.getString("shop_expiry_date");
			scInfo.operator_name = json.getString("operator_name");
			scInfo.license = json.getString("license");
			scInfo.other = json.getString("other");
			scInfo.certification_state = json.getInt("certification_state");
			scInfo.create_time = json.getString("create_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return scInfo;
	}
	
	@Override
	public String toString() {
		// org.json drops a key whose value is null, so null fields are left out here, and restore
		// would then stop at that key.
		JSONObject json = new JSONObject();
		try {
			json.put("shop_id", shop_id);
			json.put("shop_full_name", shop_full_name);
			json.put("shop_expiry_date", shop_expiry_date);
			json.put("operator_name", operator_name);
			json.put("license", license);
			json.put("other", other);
			json.put("certification_state", certification_state);
			json.put("create_time", create_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}

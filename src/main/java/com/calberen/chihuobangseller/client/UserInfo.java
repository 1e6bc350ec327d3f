/*
 * Plain data holder for a seller account's profile: contact and order phones, shop name, address
 * with lan/lat strings, login phone, and region fields in plain and _name forms.
 */
package com.calberen.chihuobangseller.client;

public class UserInfo {

	public String profile;
	public int id;
	public String contact;
	public String contact_tel;
	public String order_tel;
	public String shop_name;
	public String address;
	public String lan;
	public String lat;
	public String login_phone;
	public String area;
	
	public String province;
	public String city;
	public String area_name;
	
	public String province_name;
	public String city_name;
}

/*
 * Holds a session token, an overTime string and the logged-in account's UserInfo.
 */
package com.calberen.chihuobangseller.client;

class LoginState {
	String token;
	String overTime;
	UserInfo user;
}

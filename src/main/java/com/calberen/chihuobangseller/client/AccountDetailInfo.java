/*
 * Declares an empty public class with no fields or methods.
 */
package com.calberen.chihuobangseller.client;

public class AccountDetailInfo {
}

/*
 * Declares a public class with no fields or methods of its own.
 */
package com.calberen.chihuobangseller.client;

public class NotificationInfo {
}

/*
 * Dish category that CHBRsp.parseDishCategory fills leniently, so missing numbers become 0.
 */
package com.calberen.chihuobangseller.client;

public class DishCategory {

    public int id;
    public String name;
    public String icon;
    public int is_del;

}

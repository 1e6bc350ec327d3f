/*
 * Dish in the shop's own list, filled by CHBRsp.parseDishListByShop from the unprefixed keys
 * usercut, shopcut and chbcut; all values are strings.
 */
package com.calberen.chihuobangseller.client;

public class DishMy {

    public String id;
    public String name;
    public String sort;
    public String sortname;

    public String img1;
    public String img2;
    public String img3;
    public String img4;

    public String price;
    public String usercut;
    public String shopcut;
    public String chbcut;
    public String ingredients;
    public String story;
    public String process;
    public String discount;


}

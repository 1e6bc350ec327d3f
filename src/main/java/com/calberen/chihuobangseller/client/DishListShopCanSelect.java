/*
 * Dish row from CHBRsp.parseDishListShopCanSelect; every value is kept as a string, empty when
 * absent.
 */
package com.calberen.chihuobangseller.client;

public class DishListShopCanSelect {

    public String id;
    public String dish_img;
    public String sort_name;
    public String dish_name;
    public String shop_cut;
    public String user_cut;
    public String price;
    public String create_time;
    public String nickname;
    public String head_img;
}

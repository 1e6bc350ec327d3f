/*
 * Holds a detailed dish record that CHBRsp.parseDish builds from optional keys. Compared with
 * DishMy it adds user_id, state and create_time, and it is Serializable with a fixed
 * serialVersionUID.
 */
package com.calberen.chihuobangseller.client;

import java.io.Serializable;

public class Dish implements Serializable{

    private static final long serialVersionUID = 2387040617137637903L;


    public String id;
    public String user_id;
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
    public int state;
    public String create_time;

}

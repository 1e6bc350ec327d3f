/*
 * Holds one activity record that CHBRsp.parseActList fills field by field from a JSON item, where
 * every key is required. It is Serializable with a fixed serialVersionUID.
 */
package com.calberen.chihuobangseller.client;

import java.io.Serializable;

public class ActInfo implements Serializable{

    private static final long serialVersionUID = 5678203573491721345L;

    public int id;
    public int shop_id;
    public String title;
    public String tag;
    public String start_time;
    public String end_time;
    public String compere;
    public int max_num;
    public String reg_time;
    public String price;
    public String address;
    public String contact;
    public String phone;
    public String img;
    public String intro;
    public String flow;
    public String create_time;
    public int state;
    public int is_del;



}

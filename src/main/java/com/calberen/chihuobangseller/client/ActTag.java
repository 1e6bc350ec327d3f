/*
 * Activity tag that CHBRsp.parseActTag fills from JSON, where all four keys are required.
 */
package com.calberen.chihuobangseller.client;

public class ActTag {

    public int id;
    public String name;
    public String icon;
    public int is_del;
}

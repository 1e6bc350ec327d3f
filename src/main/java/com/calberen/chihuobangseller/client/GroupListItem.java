/*
 * Group entry that CHBRsp.parseGroups fills. toString saves it as a JSON string and restore
 * rebuilds it, and both use the same ten keys. restore never throws on bad input: it stops at the
 * first key that fails and returns the partly filled object.
 */
package com.calberen.chihuobangseller.client;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String city_id;
    public int tag;
    public String groupname;
    public String desc;
    public String owner;
    public String hx_id;
    public String head_img;
    public String sort;
    public String create_time;






    /**
     * A null field is left out of the output, because JSONObject.put removes the key when the
     * value is null. restore then stops at that key.
     */
    @Override
    public String toString(){

            JSONObject jobj = new JSONObject();
            try {
                jobj.put("id", id);
                jobj.put("city_id", city_id);
                jobj.put("tag", tag);
                jobj.put("groupname", groupname);
                jobj.put("desc", desc);
                jobj.put("owner", owner);

                jobj.put("hx_id", hx_id);
                jobj.put("head_img", head_img);
                jobj.put("sort", sort);

                jobj.put("create_time", create_time);

            }catch (JSONException e){
                e.printStackTrace();
            }

        return jobj.toString();
    }

    /**
     * For example, JSON missing owner gives a group with id, city_id, tag, groupname and desc set
     * and hx_id through create_time null. Unparsable text gives a blank group with id 0.
     */
    public static GroupListItem restore(String jsonStr){

        GroupListItem group = new GroupListItem();
        try{
            JSONObject jobj = new JSONObject(jsonStr);
            group.id = jobj.getInt("id");
            group.city_id = jobj.getString("city_id");
            group.tag = jobj.getInt("tag");
            group.groupname = jobj.getString("groupname");
            group.desc = jobj.getString("desc");
            group.owner = jobj.getString("owner");

            group.hx_id = jobj.getString("hx_id");
            group.head_img = jobj.getString("head_img");
            group.sort = jobj.getString("sort");

            group.create_time = jobj.getString("create_time");

        }catch (JSONException e){
            e.printStackTrace();
        }
        return group;
    }



}

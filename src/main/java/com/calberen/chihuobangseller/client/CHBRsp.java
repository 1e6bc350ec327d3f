/*
 * Wraps one server reply as a numeric code, a text message and a payload, and turns the payload
 * into the client's model objects. The payload arrives as a JSONObject, JSONArray or String. Each
 * parse method casts it and reads the expected keys, and several then store their result back into
 * extra, so later getExtra calls see the model object instead of the JSON. After such a
 * replacement, a second call to the same parse method finds the wrong type and fails. Failures
 * caught inside a try become HttpProcessException through badResponseException, which carries the
 * raw payload text.
 */
package com.calberen.chihuobangseller.client;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.utils.IDData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHBRsp {
    /**
     * Codes to compare with code(); both 1 and 0 are defined as success values.
     */
    public final static int CodeSuccess = 1;
    public final static int CodeSuccessGroup = 0;

    //access_token过期
    public final static int AccessTokenExpired = -6021;
    //refresh_token过期
    public final static int RefreshTokenExpired = -954;

    private int code;
    private String txt;
    /**
     * Holds the raw payload until a parse method replaces or clears it; it may be null.
     */
    private Object extra;

    public CHBRsp(int code,String str,Object ext){
        this.code = code;
        this.txt = str;
        this.extra = ext;
    }

    public int code(){
        return this.code;
    }

    public String str(){
        return this.txt;
    }

    protected void setExtra(Object obj){
        this.extra = obj;
    }

    public Object getExtra(){
        return extra;
    }

    /**
     * The cast is unchecked and klass is never consulted. A payload of another type throws
     * ClassCastException only where the caller assigns the result, and inside the parse methods'
     * try blocks that becomes a bad-response error.
     */
    public<T> T tryExtra(Class<T> klass){
        return (T)extra;
    }

    /**
     * The code is written as a quoted string and a missing payload as the literal null. For
     * example, code 1, str ok and no extra give {"code":"1","str":"ok","data":null}.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"code\":\"").append(code);
        sb.append("\",\"str\":\"").append(txt);
        sb.append("\",\"data\":").append(extra == null?"null":extra.toString());
        sb.append("}");
        return sb.toString();
    }
    /**
     * Reads only token and overTime and leaves the user field for the caller to fill. It then
     * clears extra, so the next error report from this response carries an empty body.
     */
    LoginState parseLoginState() throws HttpProcessException {
        try {
            JSONObject jobj = (JSONObject)getExtra();

            LoginState ls = new LoginState();
            ls.token =  jobj.getString("token");
            ls.overTime = jobj.getString("overTime");
            extra = null;

            return ls;
        } catch (Exception ex) {
            throw badResponseException(ex);
        }
    }

    //获取认证信息
    public ShopCertificationInfo parseShopCertification() throws HttpProcessException {
        try {
            JSONObject jobj = tryExtra(JSONObject.class);
            ShopCertificationInfo info = new ShopCertificationInfo();
            if(jobj !=null){
                info.shop_id = jobj.getString("shop_id");
                info.shop_full_name = jobj.getString("shop_full_name");
                info.shop_expiry_date = jobj.getString("shop_expiry_date");
                info.operator_name = jobj.getString("operator_name");
                info.license = jobj.getString("license");
                info.other = jobj.getString("other");
                info.certification_state = jobj.getInt("certification_state");
                info.create_time = jobj.getString("create_time");
            }

            return info;
        } catch (Exception ex) {
            throw badResponseException(ex);
        }
    }

    //获取商户照片
    public String parseShopPhoto() throws HttpProcessException {
        try {
            JSONArray jarr = (JSONArray)getExtra();
            JSONObject jobj = jarr.getJSONObject(0);
            return jobj.getString("img_url");
        } catch (Exception ex) {
            throw badResponseException(ex);
        }
    }

    /**
     * optString returns an empty string when path is absent. This method and parsePhone have no
     * try block, so a null or non-object payload escapes as a runtime exception rather than an
     * HttpProcessException.
     */
    public String parsePath() {
        JSONObject jobj = tryExtra(JSONObject.class);
        return jobj.optString("path");
    }

    public String parsePhone() {
        JSONObject jobj = tryExtra(JSONObject.class);
        return jobj.optString("phone");
    }

    /**
     * Expects the payload itself to be a String and parses no JSON.
     */
    public String parseLoginUid() throws HttpProcessException {
        return (String)getExtra();
    }

    //获取guid
    public String parseGuid() throws HttpProcessException {
        JSONObject jobj = tryExtra(JSONObject.class);
        try {
            return jobj.getString("guid");
        } catch (JSONException e) {
            throw badResponseException(e);
        }
    }


    /**
     * A null array gives an empty list. Every field is read with a strict getter, so a single
     * element missing a key, such as one without icon, fails the whole parse.
     */
    public ArrayList<ActTag> parseActTag() throws HttpProcessException {
        try {
            JSONArray jarr = (JSONArray)getExtra();
            ArrayList<ActTag> list = new ArrayList<ActTag>(jarr == null?0:jarr.length());
            if(jarr!=null) {
                for (int i = 0;i<jarr.length();i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    ActTag tag = new ActTag();
                    tag.id = jobj.getInt("id");
                    tag.name = jobj.getString("name");
                    tag.icon = jobj.getString("icon");
                    tag.is_del = jobj.getInt("is_del");
                    list.add(tag);
                }
            }
            extra = list;
            return list;
        }catch (Exception ex){
            throw badResponseException(ex);
        }
    }

    //活动列表我的活动
    public IDData parseActList() throws HttpProcessException {
        try {
            JSONObject jobj = tryExtra(JSONObject.class);
            IDData idd = new IDData(jobj.optInt("count",-1),null);
            JSONArray jarr = jobj.optJSONArray("data");
            ArrayList<ActInfo> list = new ArrayList<ActInfo>(jarr == null?0:jarr.length());
            idd.data = list;

            if(jarr != null){
                for(int i = 0;i<jarr.length();i++){
                    jobj = jarr.getJSONObject(i);
                    ActInfo act = new ActInfo();
                    act.id = jobj.getInt("id");
                    act.shop_id = jobj.getInt("shop_id");
                    act.title = jobj.getString("title");
                    act.tag = jobj.getString("tag");
                    act.start_time = jobj.getString("start_time");
                    act.end_time = jobj.getString("end_time");
                    act.compere = jobj.getString("compere");
                    act.max_num = jobj.getInt("max_num");
                    act.reg_time = jobj.getString("reg_time");
                    act.price = jobj.getString("price");
                    act.address = jobj.getString("address");
                    act.contact = jobj.getString("contact");
                    act.phone = jobj.getString("phone");
                    act.img = jobj.getString("img");
                    act.intro = jobj.getString("intro");
                    act.flow = jobj.getString("flow");
                    act.create_time = jobj.getString("create_time");
                    act.state = jobj.getInt("state");
                    act.is_del = jobj.getInt("is_del");

                    list.add(act);
                }
            }

            extra = idd;
            return idd;

        } catch (Exception ex) {
            throw badResponseException(ex);
        }
    }



    //获取餐品分类
    public ArrayList<DishCategory> parseDishCategory() throws HttpProcessException {
        try {
            JSONArray jarr = (JSONArray)getExtra();
            ArrayList<DishCategory> list = new ArrayList<DishCategory>(jarr == null?0:jarr.length());
            if(jarr!=null) {
                for (int i = 0;i<jarr.length();i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    DishCategory category = new DishCategory();
                    category.id = jobj.optInt("id");
                    category.name = jobj.optString("name");
                    category.icon = jobj.optString("icon");
                    category.is_del = jobj.optInt("is_del");
                    list.add(category);
                }
            }
            extra = list;
            return list;
        } catch (Exception ex) {
            throw badResponseException(ex);
        }
    }


    /**
     * Follows the same count rule as parseActList, but the items sit under list instead of data,
     * and every field is optional and read as a string.
     */
    public IDData parseDishListShopCanSelect() throws HttpProcessException {
        try {
            JSONObject jobj = tryExtra(JSONObject.class);
            IDData idd = new IDData(jobj.optInt("count",-1),null);
            JSONArray jarr = jobj.optJSONArray("list");
            ArrayList<DishListShopCanSelect> list = new ArrayList<DishListShopCanSelect>(jarr == null?0:jarr.length());
            idd.data = list;

            if(jarr != null){
                for(int i = 0;i<jarr.length();i++){
                    jobj = jarr.getJSONObject(i);
                    DishListShopCanSelect dish = new DishListShopCanSelect();
                    dish.id = jobj.optString("id");
                    dish.dish_img = jobj.optString("dish_img");
                    dish.sort_name = jobj.optString("sort_name");
                    dish.dish_name = jobj.optString("dish_name");
                    dish.shop_cut = jobj.optString("shop_cut");
                    dish.user_cut = jobj.optString("user_cut");
                    dish.price = jobj.optString("price");
                    dish.create_time = jobj.optString("create_time");
                    dish.nickname = jobj.optString("nickname");
                    dish.head_img = jobj.optString("head_img");
                    list.add(dish);
                }
            }

            extra = idd;
            return idd;

        } catch (Exception ex) {
            throw badResponseException(ex);
        }
    }

    //get mydishs
    public IDData parseDishListByShop() throws HttpProcessException {
        try {
            JSONObject jobj = tryExtra(JSONObject.class);
            IDData idd = new IDData(jobj.optInt("count",-1),null);
            JSONArray jarr = jobj.optJSONArray("data");
            ArrayList<DishMy> list = new ArrayList<DishMy>(jarr == null?0:jarr.length());
            idd.data = list;

            if(jarr != null){
                for(int i = 0;i<jarr.length();i++){
                    jobj = jarr.getJSONObject(i);
                    DishMy dish = new DishMy();
                    dish.id = jobj.optString("id");
                    dish.name = jobj.optString("name");
                    dish.sort = jobj.optString("sort");
                    dish.sortname = jobj.optString("sortname");

                    dish.img1 = jobj.optString("img_1");
                    dish.img2 = jobj.optString("img_2");
                    dish.img3 = jobj.optString("img_3");
                    dish.img4 = jobj.optString("img_4");

                    dish.price = jobj.optString("price");
                    dish.usercut = jobj.optString("usercut");
                    dish.shopcut = jobj.optString("shopcut");
                    dish.chbcut = jobj.optString("chbcut");
                    dish.ingredients = jobj.optString("ingredients");
                    dish.story = jobj.optString("story");
                    dish.process = jobj.optString("process");
                    dish.discount = jobj.optString("discount");

                    list.add(dish);
                }
            }

            extra = idd;
            return idd;

        } catch (Exception ex) {
            throw badResponseException(ex);
        }
    }

    //获取餐品
    public Dish parseDish() throws HttpProcessException {
        try {
            JSONObject jobj = tryExtra(JSONObject.class);
            Dish dish = new Dish();
            dish.id = jobj.optString("id");
            dish.user_id = jobj.optString("user_id");
            dish.name = jobj.optString("name");
            dish.sort = jobj.optString("sort");
            dish.sortname = jobj.optString("sortname");

            dish.img1 = jobj.optString("img_1");
            dish.img2 = jobj.optString("img_2");
            dish.img3 = jobj.optString("img_3");
            dish.img4 = jobj.optString("img_4");

            dish.price = jobj.optString("price");
            dish.usercut = jobj.optString("user_cut");
            dish.shopcut = jobj.optString("shop_cut");
            dish.chbcut = jobj.optString("chb_cut");
            dish.ingredients = jobj.optString("ingredients");
            dish.story = jobj.optString("story");
            dish.process = jobj.optString("process");
            dish.discount = jobj.optString("discount");
            dish.state = jobj.optInt("state");
            dish.create_time = jobj.optString("create_time");

            extra = dish;
            return dish;

        } catch (Exception ex) {
            throw badResponseException(ex);
        }
    }

    /**
     * Items come from list and are read with strict getters, so a group missing any key fails the
     * whole response.
     */
    public IDData parseGroups() throws HttpProcessException {
        try{
            JSONObject jobj = tryExtra(JSONObject.class);
            IDData idd = new IDData(jobj.optInt("count",-1),null);
            JSONArray jarr = jobj.optJSONArray("list");
            ArrayList<GroupListItem> list = new ArrayList<GroupListItem>(jarr == null?0 : jarr.length());
            idd.data = list;

            if(jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    jobj = jarr.getJSONObject(i);
                    GroupListItem group = new GroupListItem();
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
                    list.add(group);
                }
            }

            this.extra = idd;
            return idd;
        }catch(Exception ex){
            throw badResponseException(ex);
        }

    }


    /**
     * Attaches the current payload text, or an empty string when extra is null, along with the
     * BadResponse code. The parse methods replace extra only after they succeed, so this text is
     * the raw JSON that failed.
     */
    HttpProcessException badResponseException(Exception ex){
        return new HttpProcessException(ex,extra==null?"":extra.toString(),
                CHBClient.BadResponse);
    }

}

/*
 * Stores the signed-in shop's login token and profile in a local SQLite database, and empties the
 * dish, cook and restaurant tables on request. Each public method opens the database through the
 * counting getReadableDatabase or getWritableDatabase wrappers and calls close() in a finally
 * block, so the counter returns to its earlier value even when a query throws. The login row and
 * the profile rows are linked by login_phone: updateLoginState stores the phone, and restoreLogin
 * uses it to find the matching tUser row. Raising ClientDBVersion makes DBHelper drop and recreate
 * the tables on the next open.
 */
package com.calberen.chihuobangseller.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Local SQLite store for the login state and the shop user's profile. Every getReadableDatabase or
 * getWritableDatabase call raises openCount by one and must be paired with exactly one close().
 */
public class CHBDatabase {
    private final static String ClientDBName = "CHBClientDB";
    /**
     * SQLiteOpenHelper compares this with the stored version, and any rise above 13 runs
     * onUpgrade, which throws away all stored rows.
     */
    private final static byte ClientDBVersion = 13;

    private final static String TUser = "tUser";
    private final static String TLogin = "tLogin";
    private final static String TDish = "tDish";
    private final static String TCook = "tCook";
    private final static String TRestaurant = "tRestaurant";


    private CHBDatabase.DBHelper helper;
    /**
     * Counts opens that close() has not yet matched. Every access happens inside a synchronized
     * method.
     */
    private AtomicInteger openCount;

    CHBDatabase(Context context){
        helper = new CHBDatabase.DBHelper(context);
        openCount = new AtomicInteger(0);
    }

    synchronized SQLiteDatabase getReadableDatabase(){
        // The count rises only after the helper returns, so an open that throws leaves it
        // unchanged.
        SQLiteDatabase db = helper.getReadableDatabase();
        openCount.incrementAndGet();
        return db;
    }

    synchronized SQLiteDatabase getWritableDatabase(){
        SQLiteDatabase db = helper.getWritableDatabase();
        openCount.incrementAndGet();
        return db;
    }

    /**
     * The helper is closed only when the count drops to zero or below. An unpaired close can
     * therefore shut the database while another caller still holds it. The three methods share
     * one lock, so no open slips in between the count reaching zero and the helper closing.
     */
    synchronized void close(){
        if(openCount.decrementAndGet() <= 0) {
            helper.close();
        }
    }

    /**
     * Deletes every row of the dish, cook and restaurant tables but leaves tUser and tLogin alone,
     * so the login and the profile survive.
     */
    public void clear(){
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TDish,null,null);
            db.delete(TCook,null,null);
            db.delete(TRestaurant,null,null);
        } finally {
            close();
        }
    }

    /**
     * A non-null login is written as the row with _id 1, and replace overwrites any earlier one,
     * so tLogin holds at most one row. Passing null deletes that row, after which restoreLogin
     * returns null. login.user must be set, because its login_phone is stored.
     */
    public void updateLoginState(LoginState login){
        SQLiteDatabase db = getWritableDatabase();
        try{
            if(login != null) {
                ContentValues args = new ContentValues();
                args.put("_id", 1);
                args.put("token", login.token);
                args.put("overTime", login.overTime);
                args.put("login_phone",login.user.login_phone);
                db.replace(TLogin, null, args);
            }else{
                db.delete(TLogin,null,null);
            }
        }finally{
            close();
        }
    }


    /**
     * Returns null when no login row exists. If the row exists but no tUser row matches its phone,
     * the LoginState is still returned, with user null.
     */
    public LoginState restoreLogin(){
        SQLiteDatabase db = getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery("SELECT token,overTime,login_phone FROM tLogin WHERE _id=1",null);
            if(cursor.moveToNext()){
                LoginState ret = new LoginState();
                ret.token = cursor.getString(0);
                ret.overTime = cursor.getString(1);
                // Reuses the open db instead of the public getUserInfo, so openCount is raised and
                // lowered only once for this read.
                ret.user = getUserInfo(db,cursor.getString(2));
                cursor.close();
                return ret;
            }else{
                cursor.close();
                return null;
            }
        }finally{
            close();
        }
    }

    /**
     * Columns are read by a running index in SELECT order, so index 0 is id and 14 is area_name. A
     * column added to the query must be read at the same position. The caller's db is left open,
     * and the method returns null when no row has this login_phone.
     */
    private UserInfo getUserInfo(SQLiteDatabase db, String login_phone){
        Cursor cursor = db.rawQuery
                ("SELECT id,shop_name,province,city,area,address,lan,lat,contact,contact_tel,order_tel,profile,province_name,city_name,area_name FROM tUser WHERE login_phone=?",
                        new String[]{ login_phone });
        if(cursor.moveToNext()){
            UserInfo user = new UserInfo();
            user.login_phone = login_phone;
            int index = 0;
            user.id = cursor.getInt(index++);
            user.shop_name = cursor.getString(index++);
            user.province = cursor.getString(index++);
            user.city = cursor.getString(index++);
            user.area = cursor.getString(index++);
            user.address = cursor.getString(index++);
            user.lan = cursor.getString(index++);
            user.lat = cursor.getString(index++);
            user.contact = cursor.getString(index++);
            user.contact_tel = cursor.getString(index++);
            user.order_tel = cursor.getString(index++);
            user.profile = cursor.getString(index++);
            user.province_name = cursor.getString(index++);
            user.city_name = cursor.getString(index++);
            user.area_name = cursor.getString(index++);
            cursor.close();
            return user;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * login_phone is the tUser primary key, so replace deletes and re-inserts the row for a phone
     * that is already stored, keeping one row per phone.
     */
    public void updateUserInfo(UserInfo user){
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues args = new ContentValues();
            args.put("login_phone", user.login_phone);
            args.put("id", user.id);
            args.put("shop_name", user.shop_name);
            args.put("province", user.province);
            args.put("city", user.city);
            args.put("area", user.area);
            args.put("address", user.address);
            args.put("lan", user.lan);
            args.put("lat", user.lat);
            args.put("contact", user.contact);
            args.put("contact_tel", user.contact_tel);
            args.put("order_tel", user.order_tel);
            args.put("profile", user.profile);
            args.put("province_name", user.province_name);
            args.put("city_name", user.city_name);
            args.put("area_name", user.area_name);
            db.replace(TUser,null,args);
        }finally{
            close();
        }
    }

    /**
     * Opens and closes the database around the private overload. restoreLogin calls that overload
     * directly because it already holds an open db.
     */
    public UserInfo getUserInfo(String login_phone){
        SQLiteDatabase db = getReadableDatabase();
        try{
            return getUserInfo(db,login_phone);
        }finally{
            close();
        }
    }

    /**
     * Builds the schema on the first open and rebuilds it whenever ClientDBVersion rises.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, ClientDBName, null, ClientDBVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS makes each statement harmless when the table is already there. tUser
            // is keyed by login_phone, and tLogin by _id, which updateLoginState always sets to 1.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            // The builder is reset to this prefix before each table.
            String createPrefix = sql.toString();

            sql.append(TUser);
            sql.append("(");
            sql.append("login_phone TEXT NOT NULL PRIMARY KEY,");
            sql.append("id INT,");
            sql.append("shop_name TEXT,");
            sql.append("province TEXT,");
            sql.append("city TEXT,");
            sql.append("area TEXT,");
            sql.append("address TEXT,"); //详细地址
            sql.append("lan TEXT,"); // 经度
            sql.append("lat TEXT,");//纬度
            sql.append("contact TEXT,");
            sql.append("contact_tel TEXT,");
            sql.append("order_tel TEXT,");
            sql.append("profile TEXT,");//描述
            sql.append("province_name TEXT,");
            sql.append("city_name TEXT,");
            sql.append("area_name TEXT");
            sql.append(");");
            db.execSQL(sql.toString());

            // Cuts the builder back to the prefix, so the next table's definition does not follow
            // on from the previous statement.
            sql.replace(0,sql.length(),createPrefix);
            sql.append(TLogin);
            sql.append("(");
            sql.append("_id TINYINT NOT NULL PRIMARY KEY,");
            sql.append("token TEXT,");
            sql.append("overTime TEXT, ");
            sql.append("login_phone TEXT");
            sql.append(");");
            db.execSQL(sql.toString());

            // The dish, cook and restaurant tables that clear() empties.
            for (String table : new String[]{ TDish, TCook, TRestaurant }) {
                sql.replace(0,sql.length(),createPrefix);
                sql.append(table);
                // Each of these tables gets only an _id key column.
                sql.append("(_id INTEGER PRIMARY KEY);");
                db.execSQL(sql.toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //DROP ALL TABLES
            System.out.println(String.format("%d db update new version:%d",oldVersion,newVersion));
            // Issues a DROP TABLE for each name listed in sqlite_master, then onCreate rebuilds
            // the tables. No stored data, including the login, survives a version change.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master", null);
            while(c.moveToNext()) {
                String name = c.getString(0);
                System.out.println("drop:"+name);
                db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append(name).toString());
            }
            c.close();
            onCreate(db);
        }
    }

}

/*
 * Maps gender strings to constants that carry a string resource. Matching ignores case, and
 * anything unrecognised, null included, falls to Unknow, so "FEMALE" gives Female. toString
 * returns the stored value, so select(g.toString()) returns g.
 */
package com.calberen.chihuobangseller.client;

import com.calberen.chihuobangseller.R;

public enum Gender {
    Male("male",R.string.male),
    Female("female",R.string.female),
    Unknow("unknow",R.string.unknow);

    public static Gender select(String value){
        if(Male.is(value)){
            return Male;
        }else if(Female.is(value)){
            return Female;
        }else{
            return Unknow;
        }
    }

    private final String mValue;
    private final int resId;

    Gender(String val,int res){
        mValue = val;
        resId = res;
    }

    public boolean is(String value){
        return mValue.equalsIgnoreCase(value);
    }

    public int resValue(){
        return resId;
    }

    public String toString(){
        return mValue;
    }
}

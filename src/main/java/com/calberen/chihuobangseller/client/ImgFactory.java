/*
 * Wraps a FinalBitmap loader behind methods that return a byte status. A null ImageView returns
 * SetFailed without reaching the loader. Otherwise the view and URL go to FinalBitmap.display, and
 * SetSuccess is returned.
 */
package com.calberen.chihuobangseller.client;

import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class ImgFactory {

    public static final byte SetContinue = 2;
    public static final byte SetSuccess = 1;
    public static final byte SetFailed = 0;

    private FinalBitmap mfb;

    public ImgFactory(FinalBitmap fb){
        mfb = fb;
    }

    public byte fastSet(ImageView img, String mUrl){
        if(img == null)
            return SetFailed;
        // SetSuccess only means the request was passed to FinalBitmap, not that an image has
        // appeared.
        mfb.display(img, mUrl);
        return SetSuccess;
    }

    public byte setImage(ImageView img, String url, boolean fast){
        if(img == null)
            return SetFailed;
        mfb.display(img, url);
        return SetSuccess;
    }

    public byte setImage(ImageView img, String url){
        return setImage(img, url, true);
    }

    public void releaseImage(ImageView img){
        return;
    }

    public void destroy(){
        return;
    }

}

/*
 * Upload part that streams a bitmap as a full-quality JPEG under the fixed file name
 * HeadPhoto.jpg, whatever the bitmap holds.
 */
package com.calberen.chihuobangseller.client;

import android.graphics.Bitmap;

import galvorix.magi.network.http.FileItem;
import galvorix.magi.tasks.TaskMonitor;

import java.io.IOException;
import java.io.OutputStream;

public class BitmapItem extends FileItem{
    private Bitmap mPic;

    public BitmapItem(Bitmap pic){
        super("HeadPhoto.jpg");
        this.mPic = pic;
    }

    @Override
    protected void writeBody(OutputStream os, TaskMonitor monitor) throws IOException {
        // compress returns false when it cannot write, and turning that into an IOException lets
        // the upload report the failure.
        if (!mPic.compress(Bitmap.CompressFormat.JPEG, 100, os)){
            throw new IOException("write pic data error!");
        }
    }
}

/*
 * Loads a gallery-picked image as a Bitmap scaled down to about screen size. getPickBitmap
 * resolves the picked Uri to a file path through MediaStore and decodes only the bounds. It then
 * gets an inSampleSize from computeSampleSize using the screen height and pixel count, and decodes
 * the file again at that size. The two overloads differ only in how an OutOfMemoryError is
 * reported: BaseActivity.toast or a plain Toast.
 */
package com.calberen.chihuobangseller.widget;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.calberen.chihuobangseller.R;
import com.calberen.chihuobangseller.base.BaseActivity;

import java.io.FileInputStream;
import java.io.IOException;

public class Utils {
	private static final int UNCONSTRAINED = -1;
	
	/**
     * 计算图片采样值 减小图片大小防止OOM
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // lowerBound is the smallest whole shrink factor keeping w*h/factor² within
        // maxNumOfPixels. For 4000x3000 with a 1080x1920 cap: sqrt(12,000,000/2,073,600)=2.41,
        // ceil 3.
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        // upperBound is the largest factor that keeps both sides at least minSideLength. With
        // 1920, 4000x3000 gives min(2,1)=1; unconstrained allows 128.
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math
                .min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the bounds conflict, the pixel cap wins, so the example above returns 3.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == UNCONSTRAINED) && (minSideLength == UNCONSTRAINED)) {
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Factors up to 8 round up to a power of two (3→4, 5→8), and larger ones to a multiple of
        // 8 (9→16, 17→24). The example's 3 becomes 4, decoding 4000x3000 as 1000x750.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
	
	public static Bitmap getPickBitmap(BaseActivity act,Intent data){
		Bitmap pickBitmap = null;
		
		Uri selectedImage = data.getData();
        // The picked Uri is mapped to a file path through the DATA column, and only the first row
        // is read.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = act.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close(); 
        
      //获取本地图片
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. The stream
		// is then reopened because the first decode consumed it.
		opts.inJustDecodeBounds = true;
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
        try {
        	FileInputStream in = new FileInputStream(picturePath);
        	BitmapFactory.decodeStream(in,null,opts);
        	in.close();
        	// Screen height serves as the minimum side and screen area as the pixel cap, so a
        	// photo larger than the screen is decoded smaller.
        	opts.inSampleSize = computeSampleSize(opts, dm.heightPixels, dm.widthPixels * dm.heightPixels);
			opts.inJustDecodeBounds = false;
			in = new FileInputStream(picturePath);
			try {
				pickBitmap = BitmapFactory.decodeStream(in,null,opts);
			} finally {
				in.close();
			}
        } catch (IOException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError error) {
			// An OutOfMemoryError shows too_large_photo, and like an IOException leaves the result
			// null.
			act.toast(act.getString(R.string.too_large_photo));
		}
		return pickBitmap;
	}
	
	public static Bitmap getPickBitmap(ActionBarActivity act,Intent data){
		Bitmap pickBitmap = null;
		
		Uri selectedImage = data.getData();
        // Same steps as the BaseActivity overload, with a different activity type and error
        // message path.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = act.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close(); 
        
      //获取本地图片
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
        try {
        	FileInputStream in = new FileInputStream(picturePath);
        	BitmapFactory.decodeStream(in,null,opts);
        	in.close();
        	opts.inSampleSize = computeSampleSize(opts, dm.heightPixels, dm.widthPixels * dm.heightPixels);
			opts.inJustDecodeBounds = false;
			in = new FileInputStream(picturePath);
			try {
				pickBitmap = BitmapFactory.decodeStream(in,null,opts);
			} finally {
				in.close();
			}
        } catch (IOException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError error) {
			Toast.makeText(act, act.getString(R.string.too_large_photo), Toast.LENGTH_SHORT).show();
		}
		return pickBitmap;
	}
}

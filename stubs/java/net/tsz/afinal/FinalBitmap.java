package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the afinal library's FinalBitmap image loader (not available here). It hands each
 * image load on to Picasso.
 */
public class FinalBitmap {

	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void display(ImageView imageView, String url) {
		// Picasso throws on an empty path but takes null as "no image".
		if (url != null && url.trim().length() == 0) {
			url = null;
		}
		Picasso.with(context).load(url).into(imageView);
	}
}

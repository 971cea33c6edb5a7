// Stand-in for the APICloud engine's image cache: decodes an image file into a drawable.
package com.uzmap.pkg.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class ImageCache {

	private static final ImageCache instance = new ImageCache();

	public static ImageCache getInstance() {
		return instance;
	}

	public Drawable getDrawable(String path, Context context) {
		Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}

// Stand-in for the APICloud engine's image view base class.
package com.uzmap.pkg.common.widget;

import android.content.Context;
import android.widget.ImageView;

public class BaseImageView extends ImageView {

	public BaseImageView(Context context) {
		super(context);
	}
}

/*
 * LinearLayout with only pass-through constructors; the AttributeSet one lets layout XML inflate
 * it.
 */
package com.weldavel.pokershuffle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyAdView extends LinearLayout {

	public MyAdView(Context context) {
		super(context);
	}

	public MyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

/*
 * Shows the hand scoring reference screen and caps the width of each of its 45 card images at one
 * sixth of the display width, so a row of five cards takes at most five sixths of it.
 */
package com.weldavel.pokershuffle;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class HandInfoScreen extends Activity {
		
	/**
	 * Nine groups, a to i, of five image ids each; onCreate walks all of them in order.
	 */
	private static final int cardImageIds[] = {
		R.id.a_cardImage1, R.id.a_cardImage2, R.id.a_cardImage3,
		R.id.a_cardImage4, R.id.a_cardImage5, 
		R.id.b_cardImage1, R.id.b_cardImage2, R.id.b_cardImage3,
		R.id.b_cardImage4, R.id.b_cardImage5, 
		R.id.c_cardImage1, R.id.c_cardImage2, R.id.c_cardImage3,
		R.id.c_cardImage4, R.id.c_cardImage5, 
		R.id.d_cardImage1, R.id.d_cardImage2, R.id.d_cardImage3,
		R.id.d_cardImage4, R.id.d_cardImage5,
		R.id.e_cardImage1, R.id.e_cardImage2, R.id.e_cardImage3,
		R.id.e_cardImage4, R.id.e_cardImage5,
		R.id.f_cardImage1, R.id.f_cardImage2, R.id.f_cardImage3,
		R.id.f_cardImage4, R.id.f_cardImage5,
		R.id.g_cardImage1, R.id.g_cardImage2, R.id.g_cardImage3,
		R.id.g_cardImage4, R.id.g_cardImage5,
		R.id.h_cardImage1, R.id.h_cardImage2, R.id.h_cardImage3,
		R.id.h_cardImage4, R.id.h_cardImage5,
		R.id.i_cardImage1, R.id.i_cardImage2, R.id.i_cardImage3,
		R.id.i_cardImage4, R.id.i_cardImage5
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		int i, l;
					
		/* Get number of image items to process. */
		l = HandInfoScreen.cardImageIds.length;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_info);
		
		/* Get the largest allowable card size. */
		DisplayMetrics disp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disp);
		// Integer division, so a 720 pixel wide display gives a maximum of 120 pixels per card.
		int max = (disp.widthPixels / 6);

		/* Make sure each card is no larger than the calculated value. */
		for (i = 0; i < l; i++) {			
			((ImageView)findViewById(HandInfoScreen.cardImageIds[i])).setMaxWidth(max);
		}
	}

}

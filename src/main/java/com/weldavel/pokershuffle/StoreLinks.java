package com.weldavel.pokershuffle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens store pages. An app is named by the last part of its package, which shares this app's
 * prefix: "pokersolitaire" opens com.weldavel.pokersolitaire.
 */
public class StoreLinks {
	
	private static void openLink(Context context, String uri) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
	
	public static void openMarketPage(Context context, String app) {
		String pkg = context.getPackageName();
		openLink(context, "market://details?id=" + pkg.substring(0, pkg.lastIndexOf('.') + 1) + app);
	}
	
	/**
	 * The store's list of every app under this maker's package prefix.
	 */
	public static void openMoreGames(Activity activity) {
		String pkg = activity.getPackageName();
		openLink(activity, "market://search?q=pub:" + pkg.substring(pkg.indexOf('.') + 1, pkg.lastIndexOf('.')));
	}
	
	public static OnClickListener getMarketLinkListener(final Activity activity, final String app) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarketPage(activity, app);
			}
		};
	}
}

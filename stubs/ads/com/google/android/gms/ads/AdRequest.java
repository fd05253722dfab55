/*
 * Stand-in for the ad service's request, which no registry here serves: an empty request that
 * its builder makes.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

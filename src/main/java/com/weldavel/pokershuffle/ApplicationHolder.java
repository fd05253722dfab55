/*
 * Wraps a single GameApplication reference that is passed in at construction.
 */
package com.weldavel.pokershuffle;

public class ApplicationHolder {
	GameApplication application;
	
	public ApplicationHolder(GameApplication app) {
		this.application = app;
	}
	
}

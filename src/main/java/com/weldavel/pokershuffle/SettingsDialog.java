/*
 * Wraps the appearance and sound dialog for the game screen: three checkboxes write sound,
 * fullscreen and keep-screen-on straight into the GameLoop. Changes to the two window settings
 * also post message 0 to the handler the caller supplies, which GameScreen uses to reapply its
 * window flags, since the window belongs to the activity. The dialog is built on first show and
 * reused afterwards.
 */
package com.weldavel.pokershuffle;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

public class SettingsDialog {

	private GameLoop engine;
	private Dialog dialog;
	private Activity activity;
	private Handler updateHandler;

	/**
	 * Only stores references; no views exist until show is first called.
	 */
	SettingsDialog(GameLoop engine, Activity activity, Handler updateHandler) {
		this.updateHandler = updateHandler;
		this.activity = activity;
		this.engine = engine;
	}
		
	/**
	 * Closes the settings dialog.
	 */
	private OnClickListener closeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.cancel();
		}
	};

	/**
	 * Constructs the layout for the settings dialog.
	 */
	private void buildDialog() {
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.settings);
		dialog.setCancelable(true);
		dialog.setTitle("Appearance and Sound settings");		
		
		CheckBox soundChk;
		
		soundChk = (CheckBox)dialog.findViewById(R.id.soundChk);
		// Each box starts from the engine's value as read here, when the dialog is first built,
		// and is not refreshed on later shows.
		soundChk.setChecked(engine.isSoundOn());
		soundChk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sound needs no handler message because it does not affect the window.
				engine.setSoundOn(isChecked);
			}
		});
		
		CheckBox fullscreenChk = (CheckBox)dialog.findViewById(R.id.fullscreenChk);
		fullscreenChk.setChecked(engine.isFullscreen());
		fullscreenChk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				engine.setFullscreen(isChecked);
				// Code 0 matches the only code GameScreen's flags handler acts on.
				updateHandler.sendEmptyMessage(0);
			}
		});
		
		CheckBox keepscreenOnChk = (CheckBox)dialog.findViewById(R.id.keepscreenOnChk);
		keepscreenOnChk.setChecked(engine.isKeepScreenOn());
		keepscreenOnChk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				engine.setKeepScreenOn(isChecked);
				updateHandler.sendEmptyMessage(0);
			}
		});
		
		Button closeBtn = (Button)dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(closeListener);
	}
	
	public void show() {
		// Built lazily, so the activity must be able to host a dialog by the time show is first
		// called.
		if (dialog == null) buildDialog();
		dialog.show();
	}
	
}

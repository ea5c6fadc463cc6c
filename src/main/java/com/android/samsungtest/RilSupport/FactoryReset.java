/*
 * Keeps the screen awake and, eight seconds after the activity is created, launches the Settings
 * factory-reset screen with a "FACTORY" extra set to "TRUE". onCreate runs the steps in order: it
 * acquires a full wake lock, resolves and opens the read-only contents database and the mount
 * service in init(), then posts the delayed launch. The wake lock is released just before the
 * launch, and the database is closed in onDestroy.
 */
package com.android.samsungtest.RilSupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.storage.IMountService;
import android.util.Log;

import com.android.samsungtest.FactoryTest.R;

import java.io.File;
import java.util.ArrayList;

public class FactoryReset extends Activity {

	/**
	 * Starts at 15000 ms, but startFactoryReset() sets it to 8000 before posting, so the launch
	 * always waits 8 seconds.
	 */
	private long DELAY_BEFORE_PHONERESET 	= 15000;
	private final int DELAY_KILL_ACTIVITY	= 2000;
	private final int TIMER_REPEATING_DELAY	= 1000;
	private final int MINUTES				= 60 * 1000;
	private final int NOW					= 0; 		// 0 SEC
	
	private Handler mNonExistContentHandler = new Handler();
	private Handler mExistContentHandler 	= new Handler();
	private Handler mShowToastHandler 		= new Handler();
	private Handler mDialogHandler 			= new Handler();
	
	private static int mExistFileCount		= 0;
	private static int mDBOPContentsCount	= 0;
	
	private ArrayList<String> mProtectFileNameArray	= new ArrayList<String>();
	private ArrayList<String> mActivityPackageNameList	= new ArrayList<String>();
	private IMountService service;
	private SQLiteDatabase mDB;
	private boolean mDBIsExist = false;
	private String CONTENTS_LIST_DB = "/system/csc/contents.db";
	private final String CONTENTS_LIST_DB_TABLE_NAME = "contents";
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.factory_reset);
		powerSavingOff();
		init();
		startFactoryReset();
	}
	
	public void powerSavingOff(){
		PowerManager pm 	= (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A fresh lock is created on each call; FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns
		// the screen on, and ON_AFTER_RELEASE keeps it lit briefly after release.
		mWakeLock 			= pm.newWakeLock (PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "FactoryReset");
		
		if (!mWakeLock.isHeld ()){
			Log.i ("FactoryReset", "wake lock acquire!!!!!");
			mWakeLock.acquire ();
		}else{
			Log.i ("FactoryReset", "wake lock isHeld!!!!!!!!");
		}
	}
	
	public void powerSavingOn(){
		// Checking isHeld() first avoids releasing a lock that is not held.
		if (mWakeLock.isHeld ()){
			mWakeLock.release ();
		}
	}

	public void init(){

		/* Confirm contents.db file path for the sales code */
		String salesCode = SystemProperties.get ("ril.sales_code", "none");

		if (!salesCode.equals ("none")){
			// The default path is appended after the sales code, so code "ABC" gives
			// "/system/csc/ABC/system/csc/contents.db"; it replaces the default only if that file
			// exists.
			String new_DB_FILE = "/system/csc/" + salesCode + CONTENTS_LIST_DB;
			File mFile = new File (new_DB_FILE);

			if (mFile.exists ()){
				CONTENTS_LIST_DB = new_DB_FILE;
			}
		}
		Log.e("FactoryReset", "contents.db path : " + CONTENTS_LIST_DB);

		// A missing or unreadable database is recorded in mDBIsExist instead of stopping the
		// reset.
		try{
			mDB = SQLiteDatabase.openDatabase (CONTENTS_LIST_DB, null, SQLiteDatabase.OPEN_READONLY);
			mDBIsExist = true;
		}catch (SQLiteException sqle){
			mDBIsExist = false;
			Log.e("FactoryReset", "DB for contents NOT found!");
		}
		
		service = IMountService.Stub.asInterface (ServiceManager.getService ("mount"));
	}
	
	@Override
	public Dialog onCreateDialog (int id){
		// The same dialog is built for any id; pressing Ok finishes the activity.
		return new AlertDialog.Builder (this)
		.setTitle ("Abnormal factory reset!\nRestart factory reset plz!")
		.setPositiveButton ("Ok", new DialogInterface.OnClickListener (){
			public void onClick (DialogInterface dialog, int whichButton){
				finish ();
				Log.i ("FactoryReset", "FactoryReset: close Dialog");
			}
		}).create ();
	}
	
	private void startFactoryReset(){
		DELAY_BEFORE_PHONERESET = 8000;
		
		mNonExistContentHandler.postDelayed (new Runnable (){
			public void run (){
				phoneReset ();
			}
		}, DELAY_BEFORE_PHONERESET);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDB != null) mDB.close();
	}

	public void phoneReset(){
		Intent intent = new Intent ("android.intent.action.MAIN ");
		intent.addCategory (Intent.CATEGORY_LAUNCHER);
		intent.setComponent (new ComponentName ("com.android.settings", "com.android.settings.SecFactoryReset"));
		intent.putExtra ("FACTORY", "TRUE");
		// The wake lock is released before handing over to Settings.
		powerSavingOn ();
		startActivity (intent);
	}
}

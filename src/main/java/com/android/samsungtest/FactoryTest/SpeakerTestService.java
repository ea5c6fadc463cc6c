/*
 * Plays a test tone through the speaker when started with an "SPK" mode extra. Each start copies
 * the matching bundled sound resource into the app's files directory. It then resets the single
 * shared MediaPlayer, points it at that copy and starts it. The three mode pairs choose the 1 kHz,
 * right or left file, and the MIN variant of each pair plays at a tenth of full player volume. The
 * player lives as long as the service and is stopped and released only in onDestroy.
 */
package com.android.samsungtest.FactoryTest;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SpeakerTestService extends Service {

	/*MediaPlayer for speaker test*/
	MediaPlayer mp = new MediaPlayer();

	/**
	 * Plain Binder with no interface, so clients that bind get no methods to call.
	 */
	Binder binder = new Binder();

	String mode;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Log.e("SpeakerTestService", "onStart()");
		
		mode = intent.getStringExtra("SPK");
		
		// Any other value of the extra plays nothing and leaves the player as it was.
		if ((mode.equals("MAX"))  || (mode.equals("MIN"))){
		
			Log.d("SpeakerTestService", "mode.equals(MAX) || mode.equals(MIN");
			makeFile();
		
			try {
				mp.reset();
		
				if (mode.equals("MIN")){
					// A factor of 0.1 scales both channels to 10% of the stream volume; the MAX
					// modes skip this call.
					mp.setVolume((float)0.1, (float)0.1);
				}
					
				// Hard-coded path of the file makeFile() has just written under the app's files
				// directory, so the copy must finish before this line.
				mp.setDataSource("/data/data/com.android.samsungtest.FactoryTest/files/mp3_1khz.mp3");
				// The stream type must be set before prepare(); using the ring stream means the
				// ringer volume sets the loudness.
				mp.setAudioStreamType(AudioManager.STREAM_RING);
				mp.prepare();
				mp.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if((mode.equals("MAX_R"))||(mode.equals("MIN_R"))){
			Log.d("SpeakerTestService", "MAX_R...MIN_R");
			makeFile_R();
			
			try {
				mp.reset();
		
				if (mode.equals("MIN_R")){
					mp.setVolume((float)0.1, (float)0.1);
				}
					
				mp.setDataSource("/data/data/com.android.samsungtest.FactoryTest/files/mp3_right.mp3");
				mp.setAudioStreamType(AudioManager.STREAM_RING);
				mp.prepare();
				mp.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if ((mode.equals("MAX_L"))  || (mode.equals("MIN_L"))){
			
			Log.e("SpeakerTestService", "MAX_L....MIN_L");
			makeFile_L();
			
			try {
				mp.reset();
		
				if (mode.equals("MIN_L")){
					mp.setVolume((float)0.1, (float)0.1);
					
				}
					
				mp.setDataSource("/data/data/com.android.samsungtest.FactoryTest/files/mp3_left.mp3");
				mp.setAudioStreamType(AudioManager.STREAM_RING);
				mp.prepare();
				
				
				mp.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.e("SpeakerTestService", "onDestroy()");
		mp.stop();
		mp.release();
	}
	
			
	/**
	 * Copies the raw resource in 2000-byte chunks, replacing any earlier copy, so the player
	 * always reads a fresh file; a failure is only logged, and setting the data source then fails
	 * on the path.
	 */
	public void makeFile() {
		byte[] buffer;
		
		Log.e("SpeakerTestService", "makeFile()");
		
		try {
			OutputStream fileCopyOutputStream = getApplicationContext().openFileOutput("mp3_1khz.mp3", MODE_WORLD_READABLE);
			InputStream fileCopyInputStream = getApplicationContext().getResources().openRawResource(R.raw.mp3_1khz);
		   	buffer = new byte[2000];
		   	int n;
		    
			while ((n = fileCopyInputStream.read(buffer)) > 0) {
				fileCopyOutputStream.write(buffer, 0, n);
			}
		    
			fileCopyOutputStream.flush();
			fileCopyOutputStream.close();
			
			fileCopyInputStream.close();
		    
		} catch (Exception e) {
			Log.e("FileCopyError", e.toString());
		}
	}
	
	public void makeFile_R(){
		byte[] buffer;
		
		Log.e("SpeakerTestService", "makeFile_R");
		
		
		try {
			OutputStream fileCopyOutputStream = getApplicationContext().openFileOutput("mp3_right.mp3", MODE_WORLD_READABLE);
			InputStream fileCopyInputStream = getApplicationContext().getResources().openRawResource(R.raw.mp3_right);
		   	
			buffer = new byte [2000];
		   	int n;
		    
			while ((n = fileCopyInputStream.read(buffer)) > 0) {
				fileCopyOutputStream.write(buffer, 0, n);
			}
		    
			fileCopyOutputStream.flush();
			fileCopyOutputStream.close();
			
			fileCopyInputStream.close();
		    
		} catch (Exception e) {
			Log.e("FileCopyError", e.toString());
		}
		
	}
	
	public void makeFile_L(){
		byte[] buffer;
		
		Log.e("SpeakerTestService", "makeFile_L");
		
		try{
			OutputStream fileCopyOutputStream = getApplicationContext().openFileOutput("mp3_left.mp3", MODE_WORLD_READABLE);
			InputStream fileCopyInputStream = getApplicationContext().getResources().openRawResource(R.raw.mp3_left);
			
			buffer = new byte[2000];
			int n;
			while ((n = fileCopyInputStream.read(buffer)) > 0){
				fileCopyOutputStream.write(buffer, 0, n);
			}
			
			fileCopyOutputStream.flush();
			fileCopyOutputStream.close();
			
			fileCopyInputStream.close();
		}catch (Exception e) {
			Log.e("FileCopyError", e.toString());
		}
		
	}
	
}

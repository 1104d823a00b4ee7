/*
 * Records and plays a widget's voice memo, with each action working as a toggle. The recorder and
 * the player are static, so a Media made for a later click can stop what an earlier one started. A
 * non-null field means that action is running. Stopping, failing or finishing playback releases
 * the object and sets the field to null, so the next press starts again.
 */
package com.dw.notewidget.bm;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.dw.notewidget.io.IOSD;

import java.io.File;
import java.io.IOException;

/**
 * The voice memo of a widget, NoteWidget/<id>.3gp on external storage. A press of record or play
 * starts, the next press stops; the recorder and player are shared, since a new Media is made on
 * every click.
 */
public class Media
{
	/**
	 * Being static, this means one recording runs at a time across every widget. A record press
	 * for any widget stops the running recording.
	 */
	private static MediaRecorder recorder;
	private static MediaPlayer player;
	private final Activity activity;
	private final File file;

	public Media(Activity activity, int widgetId)
	{
		this.activity = activity;
		// IOSD.folder() creates the folder when it is missing, so the recorder can write there.
		file = new File(IOSD.folder(), widgetId + ".3gp");
	}

	private void toast(String text)
	{
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	public void record()
	{
		if (recorder != null)
		{
			recorder.stop();
			recorder.release();
			recorder = null;
			toast("Recording saved");
			return;
		}
		// MediaRecorder needs the source, format, encoder and output file set, in this order,
		// before prepare.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getPath());
		try
		{
			recorder.prepare();
			recorder.start();
			toast("Recording...");
		}
		catch (IOException e)
		{
			// Releasing and clearing the recorder makes the next press start a new recording
			// instead of calling stop on one that never started.
			recorder.release();
			recorder = null;
			toast("Could not record: " + e.getMessage());
		}
	}

	public void play()
	{
		if (player != null)
		{
			stopPlaying();
			return;
		}
		// The file is checked before a player is made, so a missing memo leaves no player to
		// release.
		if (!file.isFile())
		{
			toast("No recording yet");
			return;
		}
		player = new MediaPlayer();
		try
		{
			player.setDataSource(file.getPath());
			player.prepare();
			// Releasing on completion makes the next press play the memo again instead of merely
			// stopping it.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					stopPlaying();
				}
			});
			player.start();
			toast("Playing");
		}
		catch (IOException e)
		{
			player.release();
			player = null;
			toast("Could not play: " + e.getMessage());
		}
	}

	/**
	 * This is static so that the completion callback and any instance can call it. It requires
	 * player to be non-null.
	 */
	private static void stopPlaying()
	{
		player.stop();
		player.release();
		player = null;
	}
}

/*
 * Screen built in code with two buttons that run IOSD's backup or restore of all notes. Whatever
 * the chosen call returns is shown as a short toast.
 */
package com.dw.notewidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dw.notewidget.io.IOSD;

public class BackupRestore extends Activity implements View.OnClickListener
{
	Button create;
	Button restore;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		create = new Button(this);
		create.setText("Create Backup");
		create.setOnClickListener(this);
		restore = new Button(this);
		restore.setText("Restore Backup");
		restore.setOnClickListener(this);
		ll.addView(create);
		ll.addView(restore);
		setContentView(ll);
	}
	@Override
	public void onClick(View v)
	{
		if (v.equals(create))
		{
			// Appending "" turns the returned value, of whatever type, into the toast text.
			Toast.makeText(this,IOSD.saveAllNotes(this)+"", Toast.LENGTH_SHORT).show();
		}
		else if (v.equals(restore))
		{
			Toast.makeText(this, IOSD.restoreNotes(this)+"", Toast.LENGTH_SHORT ).show();
		}

	}
}

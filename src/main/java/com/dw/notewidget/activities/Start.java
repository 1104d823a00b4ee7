/*
 * Runs the app's main screen, a four-tab ViewFlipper switched by image buttons, with the first tab
 * listing the stored notes and others holding settings, help and a web-loaded theme page. setup()
 * looks up every view, wires the listeners and loads the notes, and loadNotes() re-reads the
 * database into the list adapter whenever notes may have changed. A tap on a note opens NoteEdit,
 * while a long press offers send, save, delete or attach-to-widget dialogs that read notes through
 * App.getDb(). The shown tab index is stored in App.viewflipper on pause and restored on resume.
 */
package com.dw.notewidget.activities;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dw.notewidget.App;
import com.dw.notewidget.BackupRestore;
import com.dw.notewidget.Constants;
import com.dw.notewidget.NoteWidget;
import com.dw.notewidget.R;
import com.dw.notewidget.SettingsBg;
import com.dw.notewidget.SettingsGeneral;
import com.dw.notewidget.SettingsTx;
import com.dw.notewidget.SizeSelect;
import com.dw.notewidget.io.IOSD;
import com.dw.notewidget.notedb.NoteEdit;
import com.dw.notewidget.notedb.NotesDbAdapter;
import com.dw.notewidget.objects.Note;
import com.dw.notewidget.objects.NoteTitleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Start extends ActionBarActivity implements View.OnClickListener{
public static final String TAG = "SAMPLEAPP";
/**
 * Request codes passed to startActivityForResult when NoteEdit is opened for a new note or for an
 * existing one.
 */
private static final int ACTIVITY_CREATE=0;
private static final int ACTIVITY_EDIT=1;
private ViewFlipper vf;
private ListView lv;
private ImageButton ibhome;
private ImageButton ibone;
private ImageButton ibtwo;
private ImageButton ibthree;
/**
 * Back indicator, shown only while a tab other than the home tab (child 0) is displayed.
 */
private ImageView back;

 Context c;
 
 Button confirm;
 Button newnote; //Button to add new note
 Button widsize; //Widgetsize
 Button backup; //Backup/Restore
 Button setgeneral; //set general settings
 Button settx; //Text settings
 Button setbg; //Background settings
 Button howto; //howto
 Button mail; //mail
 Button rate; //rate
 

 /**
  * Created on the first loadNotes() call and then reused, so later reloads only swap its list.
  */
 NoteTitleAdapter adapter = null;
 Toolbar toolbar;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before the content is set, so this call comes first in
    	// onCreate.
    	supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is only configured when it is found; without it the support action bar is
        // left untouched.
        if (this.toolbar != null) {
            this.setSupportActionBar(this.toolbar);

            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.toolbar.setNavigationIcon(R.drawable.ic_launcher);
        }

		setContentView(R.layout.tabs);

		c = this;
		
		 // Every view lookup and listener is wired after setContentView, because setup() depends
		 // on the tabs layout.
		 setup();
		            
            
    }
    
   
    
    
    public void setup(){
    //viewflipper
    vf = (ViewFlipper)findViewById(R.id.vf_1);
    //animation
    Animation in = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
    // The fade-in runs in 75 ms and the fade-out in 150 ms, so tab switches stay short.
    in.setDuration(75);
    vf.setInAnimation(in);    
    Animation out = AnimationUtils.loadAnimation(this,R.anim.abc_fade_out);
    out.setDuration(150);    
    vf.setOutAnimation(out);
    //lv
    lv = (ListView)findViewById(R.id.main_ListView_notes);
    // Header and footer rows are added before any adapter is set; in these rows the list reports
    // an item id of -1, which the click handlers below rely on.
    lv.addHeaderView(getLayoutInflater().inflate(R.layout.list_header, null));
    lv.addFooterView(getLayoutInflater().inflate(R.layout.list_footer, null));
    //imagebuttons
    ibhome = (ImageButton) findViewById(R.id.btnhome);
    ibone = (ImageButton) findViewById(R.id.btnone);
    ibtwo = (ImageButton) findViewById(R.id.btntwo);
    ibthree = (ImageButton)findViewById(R.id.btnthree);
    ibhome.setOnClickListener(this);
    ibone.setOnClickListener(this);
    ibtwo.setOnClickListener(this);
    ibthree.setOnClickListener(this);
    
    back = (ImageView) findViewById(R.id.btnback);
    back.setVisibility(ImageView.GONE);
    //set home as filled
    ibhome.setBackgroundResource(R.drawable.selected);
    loadNotes();
    
    //First start
    if(App.getPrefs().getBoolean("firststart", true)){
		AlertDialog.Builder fs = new AlertDialog.Builder(this);
		fs.setTitle("First start");
		// Both branches show the same text apart from thanking the user for using versus
		// purchasing the app.
		if(Constants.type == Constants.Type.FREE)
			fs.setMessage("Hi, Welcome to Notewidget!\n\nThank you for using NoteWidget!\n" +
				      "This application enables you to add simple " +
				      "notes to your homescreen. The way to do this " +
				      "is like adding any other widget, if help is " +
				      "needed check out the Help-section in the bottom right tab." +
				      "\n\nThe widgets are highly customizeable, just tap to edit them! " +
				      "And try pressing the [Menu]-button on your phone while editing them for more options!" +
				      "\n\nIn the Theme-section you can download new backgrounds for your notes, and submit your own."
				      );
		else
			fs.setMessage("Hi, Welcome to Notewidget!\n\nThank you for purchasing NoteWidget!\n" +
				      "This application enables you to add simple " +
				      "notes to your homescreen. The way to do this " +
				      "is like adding any other widget, if help is " +
				      "needed check out the Help-section in the bottom right tab." +
				      "\n\nThe widgets are highly customizeable, just tap to edit them! " +
				      "And try pressing the [Menu]-button on your phone while editing them for more options!" +
				      "\n\nIn the Theme-section you can download new backgrounds for your notes, and submit your own."
				      );
		fs.setPositiveButton("Ok",null);
		fs.show();
   	 
		// commit() writes the flag synchronously, so it is stored before setup goes on.
		SharedPreferences.Editor editor = App.getPrefs().edit();
   	 editor.putBoolean("firststart", false);
		editor.commit();
	}
    
    //newnote
    newnote = (Button)lv.findViewById(R.id.Button_main_newnote);
    newnote.setOnClickListener(this);
    
    //widsize
    widsize = (Button)findViewById(R.id.defset_setsizes);
    widsize.setOnClickListener(this);
    
    //mail
    mail = (Button)findViewById(R.id.Button_help_mail);
    mail.setOnClickListener(this);
    //rate
    rate = (Button)findViewById(R.id.Button_help_rate);
    rate.setOnClickListener(this);
    //howto
    howto = (Button)findViewById(R.id.Button_help_howto);
    howto.setOnClickListener(this);
    
    //general
    setgeneral = (Button)findViewById(R.id.defset_setgeneral);
    setgeneral.setOnClickListener(this);
    
    //backup
    backup = (Button)findViewById(R.id.defset_backup);
    backup.setOnClickListener(this);
    // Forced visible here, whatever visibility the layout gives it.
    backup.setVisibility(Button.VISIBLE);
    
    //text
    settx = (Button)findViewById(R.id.defset_settx);
    settx.setOnClickListener(this);
    
    //bg
    setbg = (Button)findViewById(R.id.defset_setbg);
    setbg.setOnClickListener(this);
    
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> arg0, View arg1,
                  int arg2, long arg3) {
              // Header and footer rows give an id of -1, so only real note rows open the editor,
              // with the note's database id passed as "_id".
              if(arg3!=-1){
              Intent i = new Intent(getBaseContext(), NoteEdit.class);
              i.putExtra("_id", arg3);
              startActivityForResult(i, ACTIVITY_EDIT);
              }
          }
      });
    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
      public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
              if(arg3!=-1){
              	// The position of each label is the item index checked in the dialog handler, so
              	// reordering this array changes which action each entry runs.
              	final CharSequence[] items = {"Send note","Save note","Delete","Attach to widget"};
              	
              	// Copied into a final local so the dialog's anonymous listener can use the row id.
              	final long id = arg3;
              	
              	AlertDialog.Builder builder = new AlertDialog.Builder(Start.this);
              	builder.setTitle("Pick an action");
              	builder.setItems(items, new DialogInterface.OnClickListener() {
              	    public void onClick(DialogInterface dialog, int item) {
              	        if(item ==0){
              	        	sendDialog(id);
    	            	}else if(item==1){
    	            		saveDialog(id);
    	            	}else if(item==2){
              	        	deleteDialog(id);
              	        }else if(item==3){
              	        	attachWidgetDialog(id);
              	        }
              	    }
              	});
              	AlertDialog alert = builder.create();
              	alert.show();
              }
              // Returning false leaves the long press marked as not consumed.
              return false;
          }
	});
    
    //Loads the theme page into its tab
    WebView wv = (WebView)findViewById(R.id.webview_tab);
    wv.loadUrl("http://publisher.example/notewidget/themescreen.php");
    
    
    
    
    
    
}//end of setup
////////////////////////////////
    
  //deletedialog
    public void deleteDialog(long id){
    		// Final copy of the note id so the confirm listener can delete it later; the
    		// listener's own id parameter is the dialog button and shadows it.
    		final long idr= id;
 		  	AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
 	       	builder0.setMessage("Are you sure you want to delete this note?")
 	       	     .setCancelable(false)
 	       	     .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
 	       	          public void onClick(DialogInterface dialog, int id) {
 	       	        	 // After deleting, the list is reloaded at once so the removed note
 	       	        	 // disappears without waiting for onResume.
 	       	        	 App.getDb().deleteNote(idr);
 	       	        	 loadNotes();
 	       	          }
 	       	      })
 	       	     .setNegativeButton("No", new DialogInterface.OnClickListener() {
 	       	          public void onClick(DialogInterface dialog, int id) {
 	       	               dialog.cancel();
 	       	          }
 	       	      });
 	        	AlertDialog alert0 = builder0.create();
 	        	alert0.show();
    }
    
    //senddialog;
    public void sendDialog(long id){
    	// The note id, cast to int, also names an optional recording file, <id>.3gp, in the
    	// NoteWidget folder on external storage.
    	final int mAppWidgetId = (int)id;
    	final CharSequence[] items = {"To Calendar","As email","As SMS"};
    	// The note is fetched once when the dialog opens, so all three send options use that same
    	// snapshot.
    	final Note note = App.getDb().fetchNote(id);
    	AlertDialog.Builder b = new AlertDialog.Builder(this);
    	b.setTitle("Send");
    	b.setItems(items, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	if(item==0){
    	    		// Calendar option: opens an event editor with the note title as the event
    	    		// title and its text as the description.
    	    		Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
    	    		intent.setType("vnd.android.cursor.item/event");
    	    		intent.putExtra("description", ""+note.text);
    	    		intent.putExtra("title",note.title);
    	    	    startActivity(intent);
    	    	}else if(item==1){
    	    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	    	    emailIntent.setType("plain/text");
    	    	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NoteWidget!");
    	    	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, note.text);
    	    	    File f = new File(Environment.getExternalStorageDirectory()+"/NoteWidget/"+mAppWidgetId+".3gp");
    	    	    // The recording is attached to the email only when that file exists; otherwise
    	    	    // the mail carries only the note text.
    	    	    if(f.isFile()){
    	    	    	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse("file://"+Environment.getExternalStorageDirectory()+"/NoteWidget/"+mAppWidgetId+".3gp"));
    	    	    }
    	    	    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    	    	}else if(item==2){
    	    		// SMS option: opens the messaging app with the note text prefilled as the
    	    		// message body.
    	    		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
    	    		sendIntent.putExtra("sms_body", note.text); 
    	    		sendIntent.setType("vnd.android-dir/mms-sms");
    	    		startActivity(sendIntent);
    	    	}
    	    }
    	});
    	AlertDialog alert = b.create();
    	alert.show();
    }
    
    public void saveDialog(long id){

    	Note note = App.getDb().fetchNote(id);
    	// Writes the note to storage through IOSD and shows the message it returns as a toast.
    	String stri = IOSD.saveSingleNote(note.widgetid, note.title, note.text);
    	Toast.makeText(getBaseContext(), stri,Toast.LENGTH_SHORT).show();

    }
    
    
    public void attachWidgetDialog(long id){
    	final long idw = id;
    	// Widget ids come from a comma-separated preference; for example "12,15" gives the entries
    	// "12" and "15". When the preference is unset the single entry is the default text.
    	final CharSequence[] items = App.getPrefs().getString("widgetids","No active widgets").split(",");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	builder.setTitle("Active Widgets:");
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int widgetid) {
    	    	// The listener's second argument is the index of the chosen entry, not a widget
    	    	// id; the id is the text at that index.
    	    	Toast.makeText(getApplicationContext(), items[widgetid], Toast.LENGTH_SHORT).show();
	    	    
    			SharedPreferences.Editor editor = App.getPrefs().edit();
    			Note note = App.getDb().fetchNote(idw);
    			// For the example "12,15", picking index 1 writes the note text under "note15" and
    			// its title under "title15", the keys a widget's content is stored under.
    			editor.putString("note"+Integer.parseInt((String) items[widgetid]),note.text);
    			editor.putString("title"+Integer.parseInt((String) items[widgetid]), note.title);
    			editor.commit();
    				//update - widget
    				NoteWidget.updateAppWidget(getBaseContext(), AppWidgetManager.getInstance(getApplicationContext()),
      	                  Integer.parseInt((String) items[widgetid]),"NOTE");
    	        }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    
    
    
  //loads the notes into the listview
	private void loadNotes() {
		
		ArrayList<Note> notes = App.getDb().fetchNotes();
		// Sorts newest first by creation value; for created values 100 and 200 the compare returns
		// 1 for (100, 200), so the note created at 200 comes first. Equal values return 0 and keep
		// their relative order.
		Collections.sort(notes, new Comparator<Note>() {
			@Override
			public int compare(Note lhs, Note rhs) {
				return lhs.created > rhs.created ? -1 :
						(lhs.created < rhs.created ) ? 1 : 0;
			}
		});
        Log.d("Notes",""+notes);
        
        // The adapter is created and attached on the first load only; later loads swap its list
        // and notify it so the ListView redraws without a new adapter.
        if(adapter==null){
        	adapter = new NoteTitleAdapter(notes);
        	lv.setAdapter(adapter);
        }else{
        	adapter.setList(notes);
        	adapter.notifyDataSetChanged();
        }
        
	}


	
	@Override
	public void onClick(View v) {
		// Buttons map to flipper children in a fixed order: home shows child 0, ibone child 2,
		// ibtwo child 1, ibthree child 3. Each only switches when another child is showing, so
		// tapping the current tab does not replay the animation.
		if (v==ibhome){
			if (vf.getDisplayedChild()!=0){
				vf.setDisplayedChild(0);
			}
		}else if(v==ibone){
			if (vf.getDisplayedChild()!=2){
				vf.setDisplayedChild(2);
		}
		}else if(v==ibtwo){
			if (vf.getDisplayedChild()!=1){
				vf.setDisplayedChild(1);
		}
		}else if(v==ibthree){
			if (vf.getDisplayedChild()!=3){
				vf.setDisplayedChild(3);
		}
		}else if(v.equals(confirm)){
			finish();
		}else if(v.equals(mail)){ //mail
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	emailIntent.setType("plain/text");
	    	// Opens an email chooser with a preset recipient, subject and opening text for user
	    	// feedback.
	    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@publisher.example"});
	    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Note Widget, comment/bug");
	    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi I am using Note Widget!\nThese are my comments:\n");
	    	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}else if(v.equals(rate)){ //rate
			 Intent i = new Intent(Intent.ACTION_VIEW);
		       // Opens a market search for the publisher through a view intent.
		       Uri u = Uri.parse("market://search?q=pub:ExamplePublisher");
		       i.setData(u);
		       startActivity(i);
		}else if(v.equals(howto)){ //howto
			AlertDialog.Builder help = new AlertDialog.Builder(this);
	    	help.setTitle("HowTo");
	    	help.setMessage(getResources().getString(R.string.addingwidgets));
	    	help.setPositiveButton("Ok",null);
	    	help.show();
		}else if(v.equals(setgeneral)){ //general
			Intent textintent = new Intent(Start.this,SettingsGeneral.class);
			// All three settings screens get "-1" as their data URI.
			textintent.setData(Uri.parse("-1"));
			startActivity(textintent);
		}else if(v.equals(backup)){ //backup
			Intent i = new Intent(this,BackupRestore.class);
			// Backup and restore opens with request code 111, apart from the note request codes.
			startActivityForResult(i, 111);
		}else if(v.equals(settx)){
			Intent textintent = new Intent(Start.this,SettingsTx.class);
			textintent.setData(Uri.parse("-1"));
			startActivity(textintent);
		}else if(v.equals(setbg)){
			Intent textintent = new Intent(Start.this,SettingsBg.class);
			textintent.setData(Uri.parse("-1"));
			startActivity(textintent);
		}else if(v.equals(widsize)){ //widget sizes
			Intent textintent = new Intent(Start.this, SizeSelect.class);
			startActivity(textintent);
		}else if(v.equals(newnote)){ //create new note
			Intent i = new Intent(this, NoteEdit.class);
			startActivityForResult(i, ACTIVITY_CREATE);
		}
		// Runs after every click so the back indicator matches the tab now shown.
		checkButtons();
	}
	
	private void checkButtons(){
			// Any child other than 0 counts as a sub-tab and shows the back indicator.
			if(vf.getDisplayedChild()!=0){
				back.setVisibility(ImageView.VISIBLE);
			}else{
				back.setVisibility(ImageView.GONE);
			}
	}

	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back on the home tab closes the activity; on any other tab it goes home through the
         // same click path, which also hides the back indicator.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
                 if(vf.getDisplayedChild()==0){
                	 finish();
                 }else{
                	 onClick(ibhome);
                 }
         }
         // Returns true for every key, so each key press is reported as handled here.
         return true;
     }
	 
	@Override
	public void onPause() {		
		super.onPause();
		// Stores the shown tab in the App class so it is restored the next time the screen
		// resumes.
		App.viewflipper = vf.getDisplayedChild();
	}
	 
	@Override
	public void onResume() {		
		super.onResume();
		// Notes are reloaded on each resume so edits made in NoteEdit or elsewhere appear when
		// returning.
		loadNotes();
		// checkButtons runs before the saved tab is restored, so the back indicator follows the
		// child shown when it runs.
		checkButtons();
		int a = App.viewflipper;
        if(vf.getDisplayedChild()!=a){
       	 vf.setDisplayedChild(a);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Item id 1 is the value matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "Erase all notes");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		
		case 1: 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to delete all notes?")
			       .setCancelable(false)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			                 // Erasing all notes opens its own NotesDbAdapter, deletes, closes it
			                 // and then reloads the list, instead of going through App.getDb().
			                 NotesDbAdapter db = new NotesDbAdapter(getBaseContext());
			                 db.open();
			                 db.deleteAllNotes();
			                 db.close();
			                 loadNotes();
			            }
			        })
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			                 dialog.cancel();
			            }
			        });
			AlertDialog alert = builder.create();
			alert.show();
			// Only the erase item is reported as handled; any other id returns false.
			result = true;
			break;
		}
		
		return result;
	}
	
	
	
	
}

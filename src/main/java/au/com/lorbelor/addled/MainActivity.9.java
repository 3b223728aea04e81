package au.com.lorbelor.addled;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity
{

	private AudioManager mAudioManager;
	private SoundPool soundpool;

	public static Context mainContext;

	Bitmap offscreenBitmap;
	Canvas offscreenCanvas;
	Paint gridPaint;

	/**
	 * The grid is fixed at 50 by 50, so gridsize must not exceed 50.
	 */
	gridCell[][] grid = new gridCell[50][50];
	int gridsize;

	int score;
	int minorLevel;
	int majorLevel;

	Boolean playing;
	Boolean touched;
	Boolean stopDoubleTouch;
	Boolean zoomSquares;
	Boolean highContrast;
	Boolean redoingLevel;
	long lastClickTime;
	long MIN_CLICK_INTERVAL;
	int last_touched_x, last_touched_y;
	Boolean hapticFeedback;

	float touched_x, touched_y;
	int adBannerHeight;
	public static Dialog welcomeDialog;
	Boolean showingScoreCard;
	ProgressDialog progress;

	Dialog cheatDialog, hintDialog, newLevelDialog, endLevelDialog, aboutDialog, scoreCardDialog, solverDialog;
	Random r;
	int randomseed;

	int levelPack;

	Boolean paidForLevelPack2;
	Boolean paidForLevelPack3;
	Boolean paidForLevelPack4;
	Boolean paidForLevelPack5;
	Boolean paidForLevelPack6;
	Boolean paidForLevelPack7;
	Boolean paidForLevelPack8;
	Boolean paidForLevelPack9;
	Boolean paidForLevelPack10;

	int restartLeft, restartTop, restartRight, restartBottom;

	scoreClass [][] scores;

	String levelPackString;

	Boolean enableSpeech;
	private Speaker speaker;

    public void fillWelcomeDialogSettings ()
    {
        // Both flags are cleared so that Back does nothing while this dialog is up.
        playing = false;
        showingScoreCard = false;
        ArrayList<String> list = new ArrayList<String>();
        list.clear ();
        list.add ("Level Pack 1 - 500 Levels");
        if (paidForLevelPack2) list.add ("Level Pack 2 - 500 Levels");
        else list.add ("Level Pack 2 - 500 Levels" + " - BUY");
        if (paidForLevelPack3) list.add ("Level Pack 3 - 500 Levels");
        else list.add ("Level Pack 3 - 500 Levels" + " - BUY");
		if (paidForLevelPack4) list.add ("Level Pack 4 - 500 Levels");
		else list.add ("Level Pack 4 - 500 Levels" + " - BUY");
        if (paidForLevelPack5) list.add ("Level Pack 5 - 500 Levels");
        else list.add ("Level Pack 5 - 500 Levels" + " - BUY");
        if (paidForLevelPack6) list.add ("Level Pack 6 - 500 Levels");
        else list.add ("Level Pack 6 - 500 Levels" + " - BUY");
        if (paidForLevelPack7) list.add ("Level Pack 7 - 500 Levels");
        else list.add ("Level Pack 7 - 500 Levels" + " - BUY");
        if (paidForLevelPack8) list.add ("Level Pack 8 - 500 Levels");
        else list.add ("Level Pack 8 - 500 Levels" + " - BUY");
        if (paidForLevelPack9) list.add ("Level Pack 9 - 500 Levels");
        else list.add ("Level Pack 9 - 500 Levels" + " - BUY");
        if (paidForLevelPack10) list.add ("Level Pack 10 - 500 Levels");
        else list.add ("Level Pack 10 - 500 Levels" + " - BUY");
        Spinner datafileSpinner = (Spinner) welcomeDialog.findViewById(R.id.levelPacksSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,list);
        datafileSpinner.setAdapter(adapter);
        // levelPack must be between 1 and 10 here; any other value gives a selection outside the
        // ten list entries.
        datafileSpinner.setSelection(levelPack -1);

        CheckBox cb;
        cb = (CheckBox) welcomeDialog.findViewById(R.id.showZoomedSquaresCheckBox);
        cb.setChecked (zoomSquares);
		cb = (CheckBox) welcomeDialog.findViewById(R.id.highContrastCheckBox);
		cb.setChecked (highContrast);
		cb = (CheckBox) welcomeDialog.findViewById(R.id.hapticFeedbackCheckBox);
		cb.setChecked (hapticFeedback);
		cb = (CheckBox) welcomeDialog.findViewById(R.id.speechCheckBox);
		cb.setChecked (enableSpeech);

		//no haptic feedback if no vibrator exists
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Without a vibrator the haptic box is unchecked and hidden. Pressing start then reads it
		// as unchecked, so hapticFeedback becomes false.
		boolean hasVibrator = v.hasVibrator();
		if (!hasVibrator)
		{
			cb = (CheckBox) welcomeDialog.findViewById(R.id.hapticFeedbackCheckBox);
			cb.setChecked (false);
			cb.setVisibility(View.GONE);
		}


    }

	public void setWelcomeDialogButtonListeners()
	{
		//Nothing to do when speech checkbox is clicked as the setting gets saved when play button is hit
		CheckBox t = (CheckBox) welcomeDialog.findViewById(R.id.speechCheckBox);
		t.setOnClickListener ( new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			}
		});

		Button b = (Button) welcomeDialog.findViewById(R.id.aboutButton);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveSettings();
				doHapticFeedback();
				displayDialog("aboutDialog");
			}
		});

		b = (Button) welcomeDialog.findViewById(R.id.helpButton);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveSettings();
				doHapticFeedback();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.puzzle-maker.example/help/help.htm"));
				startActivity(browserIntent);
			}
		});

		b = (Button) welcomeDialog.findViewById(R.id.startButton);
		b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SaveSettings();
				doHapticFeedback();
				Spinner spinner = (Spinner) welcomeDialog.findViewById(R.id.levelPacksSpinner);
				// Spinner positions start at 0 and packs start at 1, so position 0 is pack 1. This
				// only holds while the list is built in pack order, matching
				// setSelection(levelPack - 1).
				levelPack = spinner.getSelectedItemPosition() +1;
				levelPackString = spinner.getSelectedItem ().toString ();
				// This runs after levelPack is taken from the spinner, even when the pack still
				// needs buying.
				LoadScores();
				//Check for buy indicator and reject start button press and prompt for buy
				if (levelPackString.substring(levelPackString.length() - 3).equals("BUY"))
				{
					displayDialog("purchaseLevelPacksDialog");
				} else
				{
					CheckBox cb;
					cb = (CheckBox) welcomeDialog.findViewById(R.id.showZoomedSquaresCheckBox);
					zoomSquares = cb.isChecked();
					cb = (CheckBox) welcomeDialog.findViewById(R.id.highContrastCheckBox);
					highContrast = cb.isChecked();
					cb = (CheckBox) welcomeDialog.findViewById(R.id.hapticFeedbackCheckBox);
					hapticFeedback = cb.isChecked();
					cb = (CheckBox) welcomeDialog.findViewById(R.id.speechCheckBox);
					enableSpeech = cb.isChecked();
					// The dialog is hidden, not dismissed, so the same instance and its listeners
					// can be shown again.
					welcomeDialog.hide();
					showScoreCard(true);
					displayDialog("scoreCardDialog");

				}
			}
		});

		welcomeDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				SaveSettings();
				// Settings are saved first because nothing runs after the process is killed.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}


    @Override
    public void onBackPressed()
    {
        if (playing == true)
        {
        	Boolean level_started = false;
        	// The level counts as started once any valid cell has a group above -1. Cells at -1 do
        	// not count.
        	for (int x = 0; x < gridsize; x++)
    		{
    			for (int y = 0; y < gridsize; y++)
    			{
    				if ((grid[x][y].valid == true) && (grid[x][y].group > -1))
    				{
    					level_started = true;
    				}
    			}
    		}
        	
        	if (level_started)
        	{
        			AlertDialog.Builder adb = new AlertDialog.Builder(mainContext);
        			adb.setCancelable(false);
        			adb.setTitle("Return to score card");
        			adb.setMessage("Are you sure you want to quit this level and return to the score card?");
        			adb.setPositiveButton("YES", new DialogInterface.OnClickListener()
        			{
        				public void onClick(DialogInterface dialog, int which)
        				{
        					// Quitting a started level counts as a retry, and it is saved before
        					// the score card is shown.
        					scores[majorLevel][minorLevel].retries++;
        					SaveSettings();
        					displayDialog("scoreCardDialog");
        				}
        			});
        			adb.setNegativeButton("NO", new DialogInterface.OnClickListener()
        			{
        				public void onClick(DialogInterface dialog, int which)
        				{
        					dialog.dismiss();
        					displayDialog("gridDialog");
        				}
        			});
        			AlertDialog ad = adb.create();
        			ad.show();
            } else
            {
            	// If no cell is placed yet, the level is left without counting a retry.
            	showScoreCard(true);
            	displayDialog("scoreCardDialog");
            }
    	} else
    	{
    		// super is never called, so Back never closes the activity from here. When neither
    		// playing nor on the score card, the press does nothing.
    		if (showingScoreCard)
    		{
				Log.v("ADDLED","showingScoreCard==true");
    			displayDialog("welcomeDialog");
    		}
    	}
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.v("ADDLED","STARTED onCreate");

    	// This static reference is what the AlertDialog in onBackPressed and the ProgressDialog in
    	// FillGridTask use as their context.
    	mainContext = this;
    	
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// At most 30 sounds play at once, on the music stream.
		soundpool = new SoundPool(30, AudioManager.STREAM_MUSIC,0);
		preLoadSounds ();

    	randomseed = 999;
		// The fixed seed gives the same random sequence on every launch.
		r = new Random(randomseed);

		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		Globals.screenWidth = size.x;
		Globals.screenHeight = size.y;
		
        // The bitmap is full display size at 4 bytes per pixel, for example 1080 x 1920 x 4 ≈ 8.3
        // MB.
        offscreenBitmap = Bitmap.createBitmap (Globals.screenWidth, Globals.screenHeight, Bitmap.Config.ARGB_8888);
		offscreenCanvas = new Canvas (offscreenBitmap);
		//canvas setup
		gridPaint = new Paint();
		gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		LoadSettings ();
		this.getSharedPreferences ("ADDLED",MainActivity.MODE_PRIVATE);
        
		score = 100;
		playing = false;
		showingScoreCard = false;
		redoingLevel = false;

		restartLeft = 0;
		restartRight = 0;
		restartTop = 0;
		restartBottom = 0;

		Globals.showLogo = true;
		Globals.showGrid = false;
        
		scoreCardDialog = new Dialog(this,R.style.FullScreenDialogTheme );
        scoreCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scoreCardDialog.setContentView (R.layout.score_card);        
        
		newLevelDialog = new Dialog(this,R.style.FullScreenDialogTheme );
		newLevelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		newLevelDialog.setContentView (R.layout.new_level_dialog);
		
		endLevelDialog = new Dialog(this,R.style.FullScreenDialogTheme );
		endLevelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		endLevelDialog.setContentView (R.layout.end_level_dialog);
		
		aboutDialog = new Dialog(this,R.style.FullScreenDialogTheme );
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.setContentView (R.layout.about_dialog);
		setAboutBoxButtonListeners();
		
		hintDialog = new Dialog(this,R.style.FullScreenDialogTheme );
		hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hintDialog.setContentView (R.layout.hint_dialog);
		
		solverDialog = new Dialog(this,R.style.FullScreenDialogTheme );
		solverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		solverDialog.setContentView (R.layout.solver_dialog);
		solverDialog.setCancelable(false);
		
		cheatDialog = new Dialog(this,R.style.FullScreenDialogTheme );
		cheatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cheatDialog.setContentView (R.layout.cheat_dialog);
		cheatDialog.setCancelable(false);

		welcomeDialog = new Dialog(this);
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.setContentView (R.layout.welcome_dialog);
		setWelcomeDialogButtonListeners();

        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		adBannerHeight = 0;

		//hide the splash screen and display welcome dialog after 3 seconds
		final Handler handler = new Handler();
		// After 3000 ms the welcome dialog opens only if the splash image is still visible, so a
		// splash that is already gone does not reopen it.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				ImageView iv = (ImageView) findViewById(R.id.imageView);
				if (iv.getVisibility() == View.VISIBLE)
				{
					iv.setVisibility(View.GONE);
					displayDialog("welcomeDialog");
				}
			}
		}, 3000);


		((ImageView)findViewById (R.id.mainView)).setOnTouchListener (new View.OnTouchListener()
		{ 
			@Override
			public boolean onTouch(View view, MotionEvent pointerEvent) 
			{
				touched_x = pointerEvent.getX();
				touched_y = pointerEvent.getY();
				
				switch (pointerEvent.getAction()) 
				{
					case MotionEvent.ACTION_CANCEL:
						touched = false;
					break;
					case MotionEvent.ACTION_DOWN:
						touched = true;
						// The zoomed square follows the finger on down and on move, but only while
						// the option is on.
						if (zoomSquares) showZoomedInSquare(touched_x, touched_y);
					break;
					case MotionEvent.ACTION_MOVE:
						touched = true;
						if (zoomSquares) showZoomedInSquare(touched_x, touched_y);
					break;
					case MotionEvent.ACTION_OUTSIDE:
						touched = false;
					break;
					case MotionEvent.ACTION_UP:
						touched = false;
				
						// With suppression off, every lift is handled and lastClickTime is left
						// unchanged.
						if (stopDoubleTouch == false) handleTouch(touched_x, touched_y);
						else
						{
							//ignore a repeated touch that comes too soon and too close to the last one
							long currentTime = SystemClock.elapsedRealtime();
							long double_click_interval = currentTime - lastClickTime;
							double touch_delta = Math.sqrt( Math.pow(touched_x - last_touched_x, 2) + Math.pow(touched_y - last_touched_y,2) );
							// A lift is accepted if more than MIN_CLICK_INTERVAL ms have passed
							// since the last accepted lift, or if it lands more than 150 px away.
							// For example, lifts at (100,100) and then (100,300) are 200 px apart,
							// so the second counts however quickly it follows.
							if ((double_click_interval > MIN_CLICK_INTERVAL) || (touch_delta > 150))
							{
								// Only accepted lifts update the time and position, so a run of
								// rejected taps is always measured against the last accepted one.
								lastClickTime = currentTime;
								handleTouch(touched_x, touched_y);
								// The stored position is truncated to whole pixels, so the
								// distance check can be off by up to a pixel on each axis.
								last_touched_x = (int) touched_x;
								last_touched_y = (int) touched_y;					
							} else
							{
					    		Context context = getApplicationContext();
					    		CharSequence text = "Double touch surpressed";
					    		int duration = Toast.LENGTH_SHORT;
					    		Toast toast = Toast.makeText(context, text, duration);
					    		toast.setGravity(Gravity.TOP, 0, 0);
					    		toast.show();
										
							}
						}					
					break;
				}
				// Returning true consumes every event, so this view keeps receiving MOVE and UP
				// for the whole gesture.
				return true; 
			}

		});	 

    }

	/**
	 * Fills the grid off the UI thread behind a progress dialog, then shows the grid.
	 */
	class FillGridTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					progress = ProgressDialog.show(mainContext, "Filling the game grid...","Please wait",true);
					// Every other dialog is hidden so that only the progress dialog shows while
					// filling.
					newLevelDialog.hide();
					aboutDialog.hide();
					welcomeDialog.hide();
					scoreCardDialog.hide();
					endLevelDialog.hide();
					hintDialog.hide();
					cheatDialog.hide();
					solverDialog.hide();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// This runs off the UI thread.
			fillGrid2 ();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			progress.hide();
			showGrid();
		}
	}


    @Override
    protected void onDestroy () 
    { 
    	super.onDestroy();
    	// The speaker is released only when the activity is destroyed.
    	speaker.destroy();
    }

}

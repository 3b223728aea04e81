package au.com.lorbelor.addled;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    //*** Shared context and dialogs
    public static Context mainContext;
    public static Dialog welcomeDialog;
    Dialog aboutDialog;
    Dialog cheatDialog;
    Dialog endLevelDialog;
    Dialog hintDialog;
    Dialog newLevelDialog;
    Dialog solverDialog;
    ProgressDialog progress;

    //*** Game state
    int coinTotal;
    int gridsquaresize;
    int majorLevel;
    int minorLevel;
    Boolean playing;
    Boolean redoingLevel;
    int score;

    //*** User selections
    ArrayList<String> selections = new ArrayList<>();
    ArrayList<coordinate> selectionsCoordinates = new ArrayList<>();

    int largestMajorLevel;
    int minorLevels;

    //**** Score card
    scoreClass[][] scores;
    Boolean scoreCardScrolled;
    Dialog scoreCardDialog;
    Boolean showingScoreCard;
    Boolean touchEnabled;
    int levelPack;

    long scoreCardDownMs;
    int scoreCardRowHeight;

    float scoreCardTouchDownX, scoreCardTouchDownY;

    int targetScoreTextHeight;
    int targetScoreTextWidth;

    //*** Touch state
    Boolean touched;
    float touched_x;
    float touched_y;

    public void showScoreCard2(Boolean showIt)
    {
        //*** Work out the latest unlocked level unless they are redoing one
        if (!redoingLevel)
        {
            // A -999 score on the first level means nothing has been played, so the player starts
            // at 0.0.
            if (scores[0][0].score == -999)
            {
                majorLevel = 0;
                minorLevel = 0;
            }//endif
            else
            {
                int max_major = 0, max_minor = 0;

                // Scans in row-major order, so max_major and max_minor end up at the last level
                // that has a score. Scores of -999 mark levels not yet played.
                for (int i = 0; i < largestMajorLevel; i++)
                {
                    for (int j = 0; j < minorLevels; j++)
                    {
                        if (scores[i][j].score != -999)
                        {
                            max_major = i;
                            max_minor = j;
                        }
                    }
                }

                //*** Go to the next minor
                max_minor++;

                //*** Wrap around
                if (max_minor == minorLevels)
                {
                    max_major++;
                    max_minor = 0;
                }

                majorLevel = max_major;
                minorLevel = max_minor;
            }//endelse

            Log.v("ADDLED", "latest unlocked level is " + String.valueOf(majorLevel) + "." + String.valueOf(minorLevel));
        }//endif

        final ScrollView scrollView = (ScrollView) scoreCardDialog.findViewById(R.id.scrollView2);

        //*** Show the busy dialog and hide everything else
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = ProgressDialog.show(mainContext, "Loading your score card...", "Please wait", true);
                newLevelDialog.hide();
                aboutDialog.hide();
                welcomeDialog.hide();
                scoreCardDialog.hide();
                endLevelDialog.hide();
                hintDialog.hide();
                cheatDialog.hide();
                solverDialog.hide();
                scrollView.removeAllViews();
            }});

        showingScoreCard = true;

        SystemClock.uptimeMillis();

        Paint paint = new Paint();

        gridsquaresize = Globals.screenWidth / 11;
        int halfGridSquareSize = gridsquaresize / 2;

        LinearLayout linearLayout = (LinearLayout) scoreCardDialog.findViewById(R.id.LL);

        final TableLayout tableLayout = new TableLayout(this);
        tableLayout.setBackgroundColor(getResources().getColor(R.color.customScoreCardGridLinesColor));

        LinearLayout.LayoutParams paramsAll = (LinearLayout.LayoutParams)((ScrollView)scoreCardDialog.findViewById(R.id.scrollView2)).getLayoutParams();
        // The scroll view's side margins are taken out first so the four columns fit the space
        // left.
        int allMargins = (paramsAll.leftMargin + paramsAll.rightMargin);

        //*** Cell widths
        int levelColumnWidth = (int)(((double)(Globals.screenWidth - allMargins)) * 2.5 / 10.0);
        int scoreColumnWidth = (int)(((double)(Globals.screenWidth - allMargins)) * 1.5 / 10.0);
        int retriesColumnWidth = (int)(((double)(Globals.screenWidth - allMargins)) * 3.0 / 10.0);
        int timeColumnWidth = (int)(((double)(Globals.screenWidth - allMargins)) * 3.0 / 10.0);

        //*** Row height
        int rowHeight = (Globals.screenWidth - allMargins) / 15;
        scoreCardRowHeight = rowHeight;
        gridsquaresize = rowHeight;
        targetScoreTextWidth = levelColumnWidth;
        targetScoreTextHeight = rowHeight;

        //*** Find the shortest and longest times so the time column can be shaded
        long shortestTime = 10000000L;
        long longestTime = -10000000L;

        for (int i = 0; i < largestMajorLevel; i++)
        {
            for (int j = 0; j < minorLevels; j++)
            {
                if (scores[i][j].fastestTime != -1L)
                {
                    if (scores[i][j].fastestTime > longestTime)
                        longestTime = scores[i][j].fastestTime;

                    if (scores[i][j].fastestTime < shortestTime)
                        shortestTime = scores[i][j].fastestTime;
                }
            }
        }

        Log.v("ADDLED", "shortestTime=" + String.valueOf(shortestTime) + " longestTime=" + String.valueOf(longestTime));

        //*** Only shade times when there is a range of times
        Boolean haveTimes = true;
        Boolean shadeTimes = false;

        // Both bounds still at their starting values means no level has a recorded time.
        if (shortestTime == 10000000L && longestTime == -10000000L)
            haveTimes = false;

        // Shading is only turned on when the times differ, because equal shortest and longest
        // times would make the divisor in the shade calculation zero.
        if (shortestTime != longestTime)
            shadeTimes = haveTimes;

        //*** Star cell image for perfect scores
        Drawable starDrawable = getResources().getDrawable(R.drawable.star);
        // The icon is 2 pixels shorter than the row and drawn at y = 1, leaving a 1-pixel gap
        // above and below. It is centred horizontally in the score cell.
        Bitmap starBitmap = convertToBitmap(starDrawable, scoreCardRowHeight - 2, scoreCardRowHeight - 2);
        Bitmap starCellBitmap = Bitmap.createBitmap(scoreColumnWidth, scoreCardRowHeight, Bitmap.Config.ARGB_8888);
        Canvas starCanvas = new Canvas(starCellBitmap);
        paint.setColor(setColorBasedOnScore(scores[0][0].score));
        paint.setStyle(Paint.Style.FILL);
        starCanvas.drawBitmap(starBitmap, (starCellBitmap.getWidth() - starBitmap.getWidth()) / 2, 1.0F, paint);

        //*** Lock cell image for locked levels
        Drawable lockDrawable = getResources().getDrawable(R.drawable.lock);
        Bitmap lockBitmap = convertToBitmap(lockDrawable, scoreCardRowHeight - 2, scoreCardRowHeight - 2);
        Bitmap lockCellBitmap = Bitmap.createBitmap(scoreColumnWidth, scoreCardRowHeight, Bitmap.Config.ARGB_8888);
        Canvas lockCanvas = new Canvas(lockCellBitmap);
        paint.setColor(setColorBasedOnScore(scores[0][0].score));
        paint.setStyle(Paint.Style.FILL);
        lockCanvas.drawBitmap(lockBitmap, (lockCellBitmap.getWidth() - lockBitmap.getWidth()) / 2, 1.0F, paint);

        SimpleDateFormat minsSecsMsFormatter;

        //*** One row per level
        for (int i = 0; i < largestMajorLevel; i++)
        {
            for (int j = 0; j < minorLevels; j++)
            {
                TableRow tableRow = new TableRow(this);

                //*** Level column, shaded from green to red
                TextView levelInfo = new TextView(this);
                GradientDrawable gd = new GradientDrawable();
                // Colour runs from green on the first major level toward red. For example, with 10
                // major levels, i = 5 gives rgb(127, 128, 0). Full red is never reached because i
                // stays below largestMajorLevel.
                gd.setColor(Color.rgb((i * 255) / largestMajorLevel, 255 - (i * 255) / largestMajorLevel, 0));
                gd.setCornerRadius(0);
                gd.setStroke(1, 0xFF000000);
                levelInfo.setBackgroundDrawable(gd);
                // Major levels are shown counting from 1 and minor levels counting from 0.
                levelInfo.setText("Level " + String.valueOf(i + 1) + "." + String.valueOf(j));
                levelInfo.setTextColor(getResources().getColor(R.color.customScoreCardGridTextColor));
                levelInfo.setWidth(levelColumnWidth);
                levelInfo.setHeight(scoreCardRowHeight);
                levelInfo.setGravity(Gravity.CENTER);
                tableRow.addView(levelInfo);

                autoSizeScoreNumbers2(levelInfo);

                //*** Score column
                if (scores[i][j].score == 100)
                {
                    ImageView scoreImage = new ImageView(this);
                    gd = new GradientDrawable();
                    gd.setColor(setColorBasedOnScore(scores[i][j].score));
                    gd.setCornerRadius(0);
                    gd.setStroke(1, 0xFF000000);
                    scoreImage.setBackgroundDrawable(gd);
                    scoreImage.setImageBitmap(starCellBitmap);
                    tableRow.addView(scoreImage);
                }
                else if (scores[i][j].score == -999)
                {
                    ImageView scoreImage = new ImageView(this);
                    gd = new GradientDrawable();
                    gd.setColor(setColorBasedOnScore(scores[i][j].score));
                    gd.setCornerRadius(0);
                    gd.setStroke(1, 0xFF000000);
                    scoreImage.setBackgroundDrawable(gd);
                    scoreImage.setImageBitmap(lockCellBitmap);
                    tableRow.addView(scoreImage);
                }
                else
                {
                    TextView scoreInfo = new TextView(this);
                    gd = new GradientDrawable();
                    gd.setColor(setColorBasedOnScore(scores[i][j].score));
                    gd.setCornerRadius(0);
                    gd.setStroke(1, 0xFF000000);
                    scoreInfo.setBackgroundDrawable(gd);
                    scoreInfo.setText(String.valueOf(scores[i][j].score));
                    scoreInfo.setTextColor(getResources().getColor(R.color.customScoreCardGridTextColor));
                    scoreInfo.setWidth(scoreColumnWidth);
                    scoreInfo.setHeight(scoreCardRowHeight);
                    scoreInfo.setGravity(Gravity.CENTER);
                    tableRow.addView(scoreInfo);

                    autoSizeScoreNumbers2(scoreInfo);
                }

                //*** Retries column
                TextView retriesInfo = new TextView(this);
                gd = new GradientDrawable();
                gd.setColor(getResources().getColor(R.color.customScoreCardBackgroundColor));
                gd.setCornerRadius(0);
                gd.setStroke(1, 0xFF000000);
                retriesInfo.setBackgroundDrawable(gd);
                retriesInfo.setText(String.valueOf(scores[i][j].retries) + " retries");
                retriesInfo.setTextColor(getResources().getColor(R.color.customScoreCardGridTextColor));
                retriesInfo.setWidth(retriesColumnWidth);
                retriesInfo.setHeight(scoreCardRowHeight);
                retriesInfo.setGravity(Gravity.CENTER);
                tableRow.addView(retriesInfo);

                autoSizeScoreNumbers2(retriesInfo);

                //*** Fastest time column, shaded by how slow it was
                TextView timeInfo = new TextView(this);
                gd = new GradientDrawable();
                if (shadeTimes && scores[i][j].fastestTime != -1L)
                {
                    // Fraction of the way from the fastest to the slowest recorded time, scaled to
                    // 0..255, so the fastest cell is white and the slowest is red. For example,
                    // with shortest 20000, longest 60000 and this time 40000, shade is 127, giving
                    // rgb(127, 128, 128).
                    int shade = (int)((float)(scores[i][j].fastestTime - shortestTime) / (longestTime - shortestTime) * 255.0F);
                    gd.setColor(Color.rgb(shade, 255 - shade, 255 - shade));
                }
                else
                    gd.setColor(getResources().getColor(R.color.customScoreCardBackgroundColor));
                gd.setCornerRadius(0);
                gd.setStroke(1, 0xFF000000);
                timeInfo.setBackgroundDrawable(gd);
                if (scores[i][j].fastestTime == -1L)
                    timeInfo.setText("N/A");
                else
                {
                    // Only minutes, seconds and milliseconds are formatted, so a time of an hour
                    // or more loses its hours.
                    minsSecsMsFormatter = new SimpleDateFormat("mm:ss.SSS");
                    timeInfo.setText(minsSecsMsFormatter.format(new Date(scores[i][j].fastestTime)));
                }
                timeInfo.setTextColor(getResources().getColor(R.color.customScoreCardGridTextColor));
                timeInfo.setWidth(timeColumnWidth);
                timeInfo.setHeight(scoreCardRowHeight);
                timeInfo.setGravity(Gravity.CENTER);
                tableRow.addView(timeInfo);

                autoSizeScoreNumbers2(timeInfo);

                //*** Add row
                tableLayout.addView(tableRow);
            }//next j
        }//next i

        //*** Show the table
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollView.addView(tableLayout, params);

                ((TextView) scoreCardDialog.findViewById(R.id.titleTextView)).setText("Level Pack " + String.valueOf(levelPack) + " Score Card");

                //*** Scroll so the current level is at the bottom of the view
                ((ScrollView) scoreCardDialog.findViewById(R.id.scrollView2)).post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollView scrollView1 = (ScrollView) scoreCardDialog.findViewById(R.id.scrollView2);
                        Rect rect = new Rect();
                        scrollView1.getHitRect(rect);
                        // Scrolls so that the bottom of the current level's row lines up with the
                        // bottom of the view. For example, with row height 69, 5 minor levels and
                        // level 2.3, the row ends at 69*2*5 + 69*4 = 966, minus the view's height.
                        // ScrollView clamps values outside the scroll range.
                        scrollView1.scrollTo(0, scoreCardRowHeight * majorLevel * minorLevels + scoreCardRowHeight * (minorLevel + 1) - rect.height());

                        // The dialog is only shown when asked for, but the progress dialog is
                        // always dismissed.
                        if (showIt)
                            scoreCardDialog.show();

                        progress.dismiss();
                    }});
            }});
    }//end showScoreCard2

    public void showScoreCard(Boolean showDialog)
    {
        // Scores are reloaded before the background build reads them.
        LoadScores();

        playing = false;

        // Gives progress an object before the background task replaces it with the dialog it
        // shows.
        progress = new ProgressDialog(mainContext);

        //*** Build the score card in the background
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                showScoreCard2(showDialog);
            }});

        //*** Continue button clicked
        Button continueButton = scoreCardDialog.findViewById(R.id.continueButton);

        // Listeners are set again on every call, replacing the ones from earlier calls.
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button1) {
                //*** Generate haptic feedback
                doHapticFeedback();

                //*** Show the main grid dialog again
                displayDialog("gridDialog");

                //*** Show them the current major and minor levels
                if (scores[0][0].score == -999)
                {
                    majorLevel = 0;
                    minorLevel = 0;
                }//endif
                else
                {
                    int max_major = 0, max_minor = 0;

                    //*** Find
                    for (int i = 0; i < largestMajorLevel; i++)
                    {
                        for (int j = 0; j < minorLevels; j++)
                        {
                            //*** Found up to here
                            if (scores[i][j].score != -999)
                            {
                                max_major = i;
                                max_minor = j;
                            }
                        }
                    }

                    //*** Go to the next minor
                    max_minor++;

                    //*** Wrap around
                    if (max_minor == minorLevels)
                    {
                        max_major++;
                        max_minor = 0;
                    }

                    majorLevel = max_major;
                    minorLevel = max_minor;
                }//endelse

                Log.v("ADDLED", "latest unlocked level is " + String.valueOf(majorLevel) + "." + String.valueOf(minorLevel));

                //*** They are not redoing this any more
                redoingLevel = false;

                //*** Reset the score so they start at 100
                score = 100;

                //*** Reset selections
                selections.clear();
                selectionsCoordinates.clear();

                //*** User wants to pick up their very latest level
                fillGrid();

                //*** Touch the screen for the main grid!
                touchEnabled = true;
            }});

        //*** Reset score
        Button resetButton = scoreCardDialog.findViewById(R.id.resetButton);

        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button1) {
                //*** Generate haptic feedback
                doHapticFeedback();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Reset score card");
                builder.setMessage("Resetting your score card will delete ALL your progress and hint coins you have earned.  Are you sure you want to reset?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog1, int id)
                    {
                        //*** Reset scores
                        for (int i = 0; i < largestMajorLevel; i++)
                        {
                            for (int j = 0; j < minorLevels; j++)
                            {
                                scores[i][j].score = -999;
                                scores[i][j].retries = 0;
                                scores[i][j].fastestTime = -1;
                            }//next j
                        }//next i

                        majorLevel = 0;
                        minorLevel = 0;

                        //*** Reset coin total
                        coinTotal = 0;

                        //*** Save scores
                        SaveSettings();

                        //*** Show reset score card
                        showScoreCard(true);

                        dialog1.dismiss();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog12, int id)
                    {
                        dialog12.dismiss();
                    }
                });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }});

        //*** Let the player touch the score card
        final ScrollView scrollView99 = scoreCardDialog.findViewById(R.id.scrollView2);

        scrollView99.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The scroll offset is added so that touch positions are in table coordinates, not
                // screen coordinates.
                touched_x = event.getX();
                ScrollView scrollView9 = scoreCardDialog.findViewById(R.id.scrollView2);
                touched_y = event.getY() + scrollView9.getScrollY();

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        scoreCardTouchDownX = touched_x;
                        scoreCardTouchDownY = touched_y;
                        scoreCardDownMs = SystemClock.uptimeMillis();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        //*** User scrolled
                        scoreCardScrolled = true;
                        break;

                    case MotionEvent.ACTION_SCROLL:

                        scoreCardScrolled = true;
                        break;

                    case MotionEvent.ACTION_UP:

                        //*** A short tap that did not move counts as a score card press
                        if (Math.abs(touched_x - scoreCardTouchDownX) < 50 && Math.abs(touched_y - scoreCardTouchDownY) < 50 && SystemClock.uptimeMillis() - scoreCardDownMs < 250)
                        {
                            handleScoreCardTouch(touched_x, touched_y);
                        }//endif
                        else
                          Log.v("ADDLED", "ACTION_UP stopped");

                        touched = false;
                        scoreCardScrolled = false;
                        break;
                }//endswitch

                // Returning false lets the ScrollView handle the event as well, so scrolling keeps
                // working.
                return false;
            }//end onTouch
        });

        //*** Score card dismissed
        scoreCardDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog3)
            {
                //*** Save scores
                SaveSettings();

                //*** Show the welcome dialog
                scoreCardDialog.hide();
                displayDialog("welcomeDialog");
            }
        });
    }//end showScoreCard

}//end class

package au.com.lorbelor.addled;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    int gridsquaresize;
    int gridTopBorder;
    int gridLeftBorder;

    class scoreClass
    {
        int score;
        long fastestTime;
        int retries;
    }
    /**
     * The Boolean fields are object wrappers. Tests such as valid == false unbox them, so each
     * field must be set before it is read.
     */
    class gridCell {
        int value;
        Boolean valid;
        int group;
        int solutionGroup;
        Boolean selected;
        int color;
        Boolean multiplied;
        Boolean divided;
        Boolean romanNumerals;
        Boolean checking;
        int xcell;
        int ycell;
        Boolean markedWrong;
    }

    // 50x50 is max grid size
    gridCell[][] grid = new gridCell[50][50];

    class coordinate {
        int x;
        int y;
    }

    ArrayList<gridCell[][]> replayGridList = new ArrayList<gridCell[][]>();
    ArrayList<Integer> replayNoteList = new ArrayList<Integer>();

    ArrayList<String> selections = new ArrayList<String>();
    ArrayList<coordinate> selectionsCoordinates = new ArrayList<coordinate>();

    ArrayList<String> availableGroupNumbers = new ArrayList<String>();

    int gridsize;
    int numberspertarget;
    double targetnumber;
    int score;
    String sum;

    Boolean redoingLevel;
    scoreClass[][] scores;
    int majorLevel;
    int minorLevel;
    int minorLevels;
    Boolean gamewon;

    int[] groupcolors;


    int scoreCardRowHeight;
    int targetScoreTextWidth;
    int targetScoreTextHeight;

    Boolean enableSpeech;
    private long levelStartMs;
    private long levelFinishMs;
    private long levelElapsedMs;
    Boolean showingReplay;
    Boolean touchEnabled;

    int noteNumber;
    Boolean soundOn;
    Boolean kidsModeBoy;
    int coinTotal;

    int hintLeft;
    int hintTop;
    int hintRight;
    int hintBottom;
    int restartLeft;
    int restartTop;
    int restartRight;
    int restartBottom;




    public void startNextLevelDelayed()
    {
        final Handler handler = new Handler();
        // The 2 second delay leaves the finished grid on screen before moving on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //when redoing a level, go back to the score card
                if (redoingLevel == true) {
                    ImageButton hintbutton = (ImageButton) findViewById(R.id.imageButton);
                    hintbutton.setVisibility(View.GONE);

                    ImageView imageView1 = (ImageView) findViewById(R.id.mainView);
                    imageView1.setImageResource(android.R.color.black);

                    showScoreCard(true);
                }
                else //start the next level
                {
                    gamewon = false;
                    score = 100;
                    fillGrid();

                    // For a new major level (minorLevel 0) this returns before touchEnabled is
                    // set, so touch stays as it was while the new level dialog is shown.
                    if (minorLevel == 0) {
                        displayDialog("newLevelDialog");
                        return;
                    }
                    else
                        displayDialog("gridDialog");
                }

                touchEnabled = true;
            }
        }, 2000);
    }

    public void addCurrentGridToReplayList() {
        //add the current grid to the replay list
        gridCell[][] cellbackup = new gridCell[50][50];
        for (int j = 0; j < gridsize; j++) {
            for (int i = 0; i < gridsize; i++) {
                cellbackup[i][j] = new gridCell();
                cellbackup[i][j].value = grid[i][j].value;
                cellbackup[i][j].valid = grid[i][j].valid;
                cellbackup[i][j].group = grid[i][j].group;
                cellbackup[i][j].solutionGroup = grid[i][j].solutionGroup;
                cellbackup[i][j].selected = grid[i][j].selected;
                cellbackup[i][j].color = grid[i][j].color;
                cellbackup[i][j].multiplied = grid[i][j].multiplied;
                cellbackup[i][j].divided = grid[i][j].divided;
                cellbackup[i][j].romanNumerals = grid[i][j].romanNumerals;
                cellbackup[i][j].checking = grid[i][j].checking;
                cellbackup[i][j].xcell = grid[i][j].xcell;
                cellbackup[i][j].ycell = grid[i][j].ycell;
                cellbackup[i][j].markedWrong = grid[i][j].markedWrong;
            }
        }

        replayGridList.add(cellbackup);
        // Notes are recorded only while sound is on, so replayNoteList can be shorter than
        // replayGridList.
        if (soundOn)
            replayNoteList.add(noteNumber);
    }

    public void iterateReplay(final int gridNum)
    {
        // The live grid is replaced by the stored snapshot itself, not a copy, so once the replay
        // ends, grid is the last snapshot object in replayGridList.
        grid = replayGridList.get(gridNum);
        showGrid();
        doHapticFeedback();

        displayDialog("gridDialog");

        final Handler handler = new Handler();
        // Each replay step is posted as a new message rather than called directly, so the UI can
        // draw the grid between steps. The chain ends on the last snapshot, which restores normal
        // play and touch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gridNum < replayGridList.size() - 1)
                    iterateReplay(gridNum + 1);
                else
                {
                    showingReplay = false;
                    showGrid();
                    doHapticFeedback();
                    showEndLevelDialog();
                    touchEnabled = true;
                }
            }
        }, 0);
    }

    public void showLevelReplay()
    {
        showingReplay = true;
        iterateReplay(0);
    }

    public void handleTouch(float touchX,float touchY)
    {

        if (touchEnabled == false) {
            Log.v("ADDLED", "Touch enabled=false so touch ignored");
            return;
        }

        doHapticFeedback();

        // Stamped on every accepted touch, so after the winning touch it holds that touch's time
        // for the elapsed time calculation.
        levelFinishMs = SystemClock.uptimeMillis();

        int touchXint = (int)touchX;
        int touchYint = (int)touchY;

        Log.v("ADDLED", "Touch action up at [" + String.valueOf(touchXint) + "," + String.valueOf(touchYint) + "]");

        //check if HINT button touched

        double dtouchSpace = ((double)hintRight + 0.5 * ((double)hintRight - (double)hintLeft));

        int touchSpace = (int)dtouchSpace;

        Log.v("ADDLED", "hintLeft=" + String.valueOf(hintLeft) +  " hintRight=" + String.valueOf(hintRight) + " hintTop=" + String.valueOf(hintTop)  + " hintBottom=" + String.valueOf(hintBottom) + " touchSpace=" + String.valueOf(touchSpace));

        if (touchXint > 0 && touchXint < touchSpace && touchYint > 0 && touchYint < touchSpace)
        {
            //hints button pressed - show the hints dialog
            showHintDialog();
            return;
        }

        Log.v("ADDLED", "restartLeft=" + String.valueOf(restartLeft) + " restartRight=" + String.valueOf(restartRight) + " restartTop=" + String.valueOf(restartTop) + " restartBottom=" + String.valueOf(restartBottom));

        if (touchXint > Globals.screenWidth - touchSpace && touchXint < Globals.screenWidth && touchYint > 0 && touchYint < touchSpace) {
            Log.v("ADDLED", "Restart touched!");

            // setup the alert builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Restart this level");
            builder.setMessage("Are you sure you want to restart this level?");

            // add a button
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The retry is counted and saved before the grid is refilled, and the score
                    // goes back to 100.
                    scores[majorLevel][minorLevel].retries = scores[majorLevel][minorLevel].retries + 1;

                    SaveSettings();
                    selections.clear();
                    selectionsCoordinates.clear();
                    score = 100;

                    fillGrid();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // create and show the alert dialog
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        int offsetx;
        int offsety;
        Boolean validGridTouch = true;

        // if touch is outside the grid area, ignore it
        if (touchX <= (float)(gridLeftBorder))
            validGridTouch = false;

        if (touchY <= (float)(gridTopBorder))
            validGridTouch = false;

        if (touchX > (float)(gridLeftBorder + gridsize * gridsquaresize))
            validGridTouch = false;

        if (touchY > (float)(gridTopBorder + gridsize * gridsquaresize))
            validGridTouch = false;

        int x = 0;
        int y = 0;

        if (validGridTouch)
        {
            offsetx = (int)(touchX - (float)gridLeftBorder);
            offsety = (int)(touchY - (float)gridTopBorder);

            // The grid is indexed [column][row], i.e. grid[x][y].
            x = offsetx / (int)gridsquaresize;
            y = offsety / (int)gridsquaresize;

            Log.v("ADDLED", "Grid coords clicked [" + String.valueOf(x) + "," + String.valueOf(y) + "]");


            if (grid[x][y].valid == false)
                validGridTouch = false;


        }

        if (validGridTouch)
        {
            Log.v("ADDLED","Valid grid location");

            //check if touched square is already grouped
            if (grid[x][y].group > -1)
            {
                //user is unselecting the group
                score -= numberspertarget;

                int selectedGroup = grid[x][y].group;

                //push the groupnumber back into the available group number array - using position '0' so that it is reused
                //before set groups so the new group colours will be different unless there is only the 1 group to be formed
                availableGroupNumbers.add(0, String.valueOf(selectedGroup));

                for (int j = 0; j < gridsize; j++) {
                    for (int i = 0; i < gridsize; i++) {
                        //if this cell is the group that is being removed
                        if (grid[i][j].group == selectedGroup) {
                            grid[i][j].group = -1;
                            grid[i][j].color = getResources().getColor(R.color.customGameGridCellBackgroundColor);
                            grid[i][j].selected = false; // just in case cell was part of in progress selection
                            grid[i][j].markedWrong = false; // just in case cell was part of in progress selection
                        }
                    }
                }
                addCurrentGridToReplayList();
                showGrid();

                if (soundOn)
                    noteNumber--;
                return;
            }
            else
            {
                //unselect selected square
                if (grid[x][y].selected == true) {
                    score -= 1;
                    grid[x][y].selected = false;
                    grid[x][y].color = getResources().getColor(R.color.customGameGridCellBackgroundColor);
                    // Same token format as when selecting, so the removed entry can be found by
                    // text. The token is an optional "/" or "*", then "+" for positive values,
                    // then the value, e.g. a divided 5 gives "/+5" and -3 gives "-3".
                    String thisnumber = "";
                    if (grid[x][y].divided)
                        thisnumber = "/";
                    if (grid[x][y].multiplied)
                        thisnumber = "*";
                    if (grid[x][y].value > 0) {
                        thisnumber = thisnumber + "+";
                    }

                    thisnumber = thisnumber + String.valueOf(grid[x][y].value);

                    int ss = selections.indexOf(thisnumber);

                    if (ss > -1) {
                        selections.remove(ss);
                        selectionsCoordinates.remove(ss);
                    }


                    if (selections.size() > 0) {
                        Log.v("ADDLED", "Inside selections trim checking - selections = " + selections);

                        boolean doneCheck = false;
                        int safety = 0;
                        // After a removal the list may start with a "/" or "*" entry. Leading
                        // entries of that kind are dropped, and their cells deselected, until the
                        // first entry is a plain number. This matches the rule that a group cannot
                        // start with a multiply or divide. The counter caps the loop at 1000
                        // passes.
                        while (doneCheck == false && safety < 1000) {
                            if (selections.size() == 0) {
                                Log.v("ADDLED", "Break - selections size = 0");
                                doneCheck = true;
                                continue;
                            }
                            Log.v("ADDLED", "selections.get(0)=" + selections.get(0));

                            if (selections.get(0).substring(0, 1).equals("/") || selections.get(0).substring(0, 1).equals("*")) {
                                //the previous removal left an invalid multiply or division at front of list, so we have to remove it
                                //as well
                                Log.v("ADDLED", "Removing " + selections.get(0));
                                selections.remove(0);
                                coordinate trimcoord = new coordinate();
                                // selectionsCoordinates runs parallel to selections, so index 0 of
                                // both is the same cell. Both lists must always be added to and
                                // removed from together.
                                trimcoord = selectionsCoordinates.get(0);
                                grid[trimcoord.x][trimcoord.y].selected = false;
                                grid[trimcoord.x][trimcoord.y].color = getResources().getColor(R.color.customGameGridCellBackgroundColor);
                                selectionsCoordinates.remove(0);
                            } else {
                                Log.v("ADDLED", "Break - not a multiply or divide");
                                doneCheck = true;
                            }

                            safety+=1;
                        }

                    }


                    if (soundOn)
                        noteNumber--;

                }
                else {
                    // No more cells can be selected until the current selection is unselected or
                    // completes a group.
                    if (selections.size() == numberspertarget)
                    {
                        Context context = getApplicationContext();
                        CharSequence text = "You have already selected " + String.valueOf(numberspertarget) + " grid cells.";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER, 0, 0);
                        LinearLayout toastLayout = (LinearLayout) toast.getView();
                        TextView toastTV = (TextView) toastLayout.getChildAt(0);
                        toastTV.setTextSize(20);
                        toast.show();
                        return;
                    }
                    else
                    {
                        if (selections.size() == 0 && grid[x][y].multiplied)
                        {
                            Context context = getApplicationContext();
                            CharSequence text = "First in a group cannot be a multiplication.";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(context, text, duration);
                            toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER, 0, 0);
                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                            TextView toastTV = (TextView) toastLayout.getChildAt(0);
                            toastTV.setTextSize(20);
                            toast.show();
                            return;
                        }
                        else
                        if (selections.size() == 0 && grid[x][y].divided)
                        {
                            Context context = getApplicationContext();
                            CharSequence text = "First in a group cannot be a division.";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(context, text, duration);
                            toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER, 0, 0);
                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                            TextView toastTV = (TextView) toastLayout.getChildAt(0);
                            toastTV.setTextSize(20);
                            toast.show();
                            return;
                        }
                        else
                        {
                            //select this square
                            grid[x][y].selected = true;
                            grid[x][y].color = getResources().getColor(R.color.customScoreCardGridSelectedColor);

                            String thisnumber = "";
                            if (grid[x][y].divided)
                                thisnumber = "/";
                            if (grid[x][y].multiplied)
                                thisnumber = "*";
                            if (grid[x][y].value > 0) {
                                thisnumber = thisnumber + "+";
                            }

                            thisnumber = thisnumber + String.valueOf(grid[x][y].value);

                            if (enableSpeech)
                                playSound(Math.abs(grid[x][y].value));

                            selections.add(thisnumber);

                            coordinate coord = new coordinate();
                            coord.x = x;
                            coord.y = y;

                            selectionsCoordinates.add(coord);
                        }
                    }
                }

                // The tokens are joined in selection order, e.g. "+2", "*+4", "-3" gives
                // "+2*+4-3", and that string is what is checked against the target.
                sum = "";

                if (selections.size() > 0) {
                    for (int i = 0; i < selections.size(); i++)
                        sum += selections.get(i);

                    Log.v("ADDLED", "Sum to test is " + sum);
                }

                Boolean success = false;

                //check if correct number of cells selected
                if (selections.size() == numberspertarget) {
                    //and if they add to correct amount
                    if (evaluateSum(sum) == targetnumber) {
                        success = true;

                        //reset the selected grid values and group them
                        for (int j = 0; j < gridsize; j++) {
                            for (int i = 0; i < gridsize; i++) {
                                if (grid[i][j].selected == true) {
                                    grid[i][j].selected = false;
                                    // Every selected cell gets the same group number, the head of
                                    // availableGroupNumbers, which is removed once the cells are
                                    // grouped. groupcolors must have an entry for every group
                                    // number.
                                    grid[i][j].group = Integer.valueOf(availableGroupNumbers.get(0));
                                    grid[i][j].color = groupcolors[grid[i][j].group];
                                }
                            }
                        }

                        //clear the selections
                        selections.clear();
                        selectionsCoordinates.clear();
                        availableGroupNumbers.remove(0);

                        if (soundOn)
                            noteNumber = noteNumber - numberspertarget + 1;

                        if (kidsModeBoy)
                            success = true;
                    }
                }
            }

            Log.v("ADDLED", "Grid group values");

            for (int j = 0; j < gridsize; j++) {
                String row = "";
                for (int i = 0; i < gridsize; i++) {
                    row += String.valueOf(grid[i][j].group) + " ";
                }
                Log.v("ADDLED", row);
            }

            // The level is won only when every valid cell has a group. Invalid cells are ignored.
            gamewon = true;
            //check if all the grid cells have groups assigned, i.e. the game has been won
            for (int j = 0; j < gridsize; j++) {
                for (int i = 0; i < gridsize; i++) {
                    if (grid[i][j].valid) {
                        if (grid[i][j].group == -1)
                            gamewon = false;
                    }
                }
            }

            addCurrentGridToReplayList();
            showGrid();

            if (gamewon) {
                touchEnabled = false;
                levelElapsedMs = levelFinishMs - levelStartMs;

                //save level time and points, if better than previous levels

                if (score >= scores[majorLevel][minorLevel].score)
                {
                    scores[majorLevel][minorLevel].score = score;

                    if (levelElapsedMs < scores[majorLevel][minorLevel].fastestTime || scores[majorLevel][minorLevel].fastestTime == -1) {
                        scores[majorLevel][minorLevel].fastestTime = levelElapsedMs;
                    }
                }

                SaveSettings();

                // Coins go only to levels played in order, not redone ones: 2 for a perfect 100,
                // otherwise 1.
                if (!redoingLevel) {
                    //give the player a coin or two
                    if (score == 100)
                        coinTotal = coinTotal + 2;
                    else
                        coinTotal++;
                }

                showEndLevelDialog();
            }
        }
        else
            Log.v("ADDLED", "NOT a valid grid location");
    }



    public void handleScoreCardTouch(float touchX,float touchY)
    {
        doHapticFeedback();

        Log.v("ADDLED", "Score card touched at [" + String.valueOf(touchX) + "," + String.valueOf(touchY) + "] scoreCardRowHeight=" + String.valueOf(scoreCardRowHeight));
        // Each major level takes minorLevels rows on the score card. For example, with row height
        // 100 and 4 minor levels, touchY 650 gives major level 1 (650 / 400), with 250 left over,
        // which gives minor level 2.
        int selectedMajorLevel = (int)(touchY / ((float)scoreCardRowHeight * minorLevels));
        float yfrac = touchY - (float)selectedMajorLevel * minorLevels * scoreCardRowHeight;
        int selectedMinorLevel = (int)( yfrac / (float)scoreCardRowHeight );
        Log.v("ADDLED", "Score card touched level " + String.valueOf(selectedMajorLevel) + "." + String.valueOf(selectedMinorLevel));

        // A stored score of -999 marks a level that cannot be redone from the score card.
        if (scores[selectedMajorLevel][selectedMinorLevel].score != -999)
        {
            // Redoing a level counts as a retry, saved at once.
            scores[selectedMajorLevel][selectedMinorLevel].retries++;
            SaveSettings();

            score = 100;

            gamewon = false;
            redoingLevel = true;
            majorLevel = selectedMajorLevel;
            minorLevel = selectedMinorLevel;
            selections.clear();
            selectionsCoordinates.clear();

            displayDialog("gridDialog");
            fillGrid();
        }
    }

    public void autoSizeScoreNumbers2(TextView myTextView)
    {
        // Sample text sized for the widest expected entry on a score card row.
        String s = "0000 retries";
        int candidateTextSize = 1;
        Rect bounds;

        // grow the text size until it reaches the target height
        do {
            // Steps of 5 from 1. The first shrink step undoes the last growth step, so the final
            // height is no more than targetScoreTextHeight, and the width is less than
            // targetScoreTextWidth.
            candidateTextSize += 5;
            myTextView.setTextSize(candidateTextSize);
            bounds = new Rect();
            myTextView.getPaint().getTextBounds(s,0,s.length(),bounds);
        } while (bounds.height() <= targetScoreTextHeight);
        // reduce it until it fits width
        do {
            candidateTextSize -= 5;
            myTextView.setTextSize(candidateTextSize);
            bounds = new Rect();
            myTextView.getPaint().getTextBounds(s,0,s.length(),bounds);
        } while (bounds.width() >= targetScoreTextWidth);
    }

    public static void shrinkTextToFit(float desiredWidth,TextView textView,float startingTextSize,float minTextSize) {
        CharSequence workingText = textView.getText();
        textView.setTextSize(startingTextSize);

        float textSize = startingTextSize;

        // ellipsize returns the same text when it already fits
        while (workingText != TextUtils.ellipsize(workingText, textView.getPaint(), desiredWidth, TextUtils.TruncateAt.END)) {
            textSize -= 1;
            // If the text never fits, the loop stops with the size at the last value that was not
            // below minTextSize.
            if (textSize < minTextSize) {
                break;
            }
            textView.setTextSize(textSize);
        }

    }

    public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {

        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        // The drawable keeps these bounds after this returns.
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }




}

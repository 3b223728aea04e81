/*
 * Runs a number-grouping puzzle in one activity. A seeded generator builds a square grid of signed
 * terms, some shown as multiplied, divided or as Roman numerals, so that the cells split into
 * groups of numberspertarget terms whose joined expression equals the target. Taps on the drawn
 * grid build a selection string that exp4j evaluates, and a full selection that hits the target
 * becomes a coloured group; the level is won when every valid cell is grouped. Scores, retries,
 * fastest times, coins and settings persist in SharedPreferences, with score keys built from the
 * level pack and level. displayDialog shows one dialog at a time, while grid filling, score card
 * building and a brute-force solver run in background tasks that share the activity's fields.
 */
package au.com.lorbelor.addled;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * All game state lives in instance fields. Button and touch listeners, Handler callbacks and the
 * background bodies of FillGridTask, GridSolverTask and showScoreCard2 all read and write the same
 * fields, such as grid, score, progress and the level numbers, so changing what one field means
 * affects every one of those paths.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Record for one level, stored in scores[majorLevel][minorLevel]. When nothing is saved,
     * LoadScores fills in score -999, retries 0 and fastestTime -1. The score card draws -999 as a
     * lock, and the unlock search treats it as never completed.
     */
    class scoreClass
    {
        long fastestTime;
        int retries;
        int score;
    }

    /**
     * Column x and row y of one selected cell. selectionsCoordinates holds one of these for each
     * entry of selections, at the same index, so removing a term means removing its coordinate at
     * that same index.
     */
    class coordinate
    {
        int x;
        int y;
    }

    /**
     * One grid square, indexed as grid[x][y]. group and solutionGroup are -1 until assigned, and valid
     * marks squares that are part of the game.
     *
     * The Boolean fields are object wrappers. Tests such as valid == false unbox them, so each
     * field must be set before it is read.
     */
    class gridCell
    {
        /**
         * Set to false on solver copies in solveArray and carried over into replay snapshots.
         */
        Boolean checking;
        /**
         * ARGB fill that showGrid uses for an unselected valid cell. It is the cell background
         * resource colour, or groupcolors[group] once the cell joins a group. With highContrast
         * on, showGrid also picks black or white for the outline and text from this colour's
         * brightness.
         */
        int color;
        /**
         * Prefixes the cell's term with "/" in selections, answers and solver strings, and with
         * "÷" on screen. fillGrid2 never sets it on the first term of a formula, and never
         * together with multiplied.
         */
        Boolean divided;
        /**
         * -1 while ungrouped. When the player completes a matching selection, the cell gets a
         * number taken from availableGroupNumbers, which also indexes groupcolors.
         */
        int group; //the group number
        /**
         * Set by markInvalidGroups and narrowed by the one-coin hint. showGrid draws a
         * corner-to-corner cross over each such cell, and breaking the group clears the flag.
         */
        Boolean markedWrong;
        /**
         * Term prefix "*". Such a value is 2 to 6 in magnitude, and handleTouch refuses a
         * multiplied cell as the first cell of a selection.
         */
        Boolean multiplied;
        /**
         * Display only. showGrid and the zoom box draw the value as a numeral, while every
         * expression string uses the decimal value.
         */
        Boolean romanNumerals;
        /**
         * True while the cell belongs to the unfinished selection. showGrid then draws it in the
         * selected colours whatever its fill colour.
         */
        Boolean selected;
        /**
         * fillGrid2 sets this to the index of the generated formula that supplied the cell's term,
         * and markInvalidGroups rebuilds the answer strings from it.
         */
        int solutionGroup; //used to store group while solving
        Boolean valid; //is the square valid to be included in a group
        /**
         * Signed term. fillGrid2 draws plain terms from minsquare up to maxsquare minus one,
         * multiplied terms from 2 to 6 and divided terms from 2 to 5, and negates each half the
         * time when useNegative is on. A valid cell's value is therefore never 0.
         */
        int value;
        /**
         * Grid coordinates, recorded only on the solver copies in solveArray.
         */
        int xcell;
        int ycell;
    }

    /**
     * Set to this activity in onCreate. It is the context for the AlertDialogs and ProgressDialogs
     * built inside listeners and tasks.
     */
    public static Context mainContext;
    /**
     * Built in onCreate without the full-screen theme the other dialogs use. Cancelling it saves
     * settings and ends the process.
     */
    public static Dialog welcomeDialog;
    Dialog aboutDialog;
    /**
     * Pixels reserved at the bottom of the screen. showGrid subtracts this when placing the score
     * box and the grid; onCreate sets it to 0.
     */
    int adBannerHeight;
    /**
     * Size last found by autoSizeNumbers. showGrid draws every cell's text at this size.
     */
    float autoSizedNumbersSize;
    // variables for auto-sizing text to fit screen
    float autoSizedTextSize;
    /**
     * Size last found by autoSizeZoomedText for the zoom box.
     */
    float autoSizedZoomedTextSize;
    /**
     * Level picker and solver screen, opened from the hint dialog. It is not cancellable, so only
     * its own buttons close it.
     */
    Dialog cheatDialog;
    /**
     * Hint currency. A win adds 2 for a score of 100 and 1 otherwise, except when redoingLevel is
     * set; the hint buttons take 1 or 5.
     */
    int coinTotal;
    Dialog endLevelDialog;
    /**
     * Pixel position of the grid's left edge; gridTopBorder is the top edge. showGrid sets both,
     * and handleTouch and showZoomedInSquare turn touch points into cell indexes with them. They
     * only match the current level once showGrid has drawn it.
     */
    int gridLeftBorder; // coords of top,left grid square
    /**
     * Integer text size that showGrid reuses while autoSizedGridNumbers is true; otherwise
     * showGrid measures again and stores the result here.
     */
    int gridNumbersSize;
    Paint gridPaint;
    /**
     * Cached banner text size, reused while autoSizedGridText is true.
     */
    int gridTextSize;
    int gridTopBorder; // coords of top,left grid square
    // Grid size: X columns by X rows
    int gridsize; // the horizontal and vertical size of the grid.
    // Number of grid squares used for solutions (a whole multiple of numberspertarget)
    int gridsquaresforgame;
    /**
     * Pixel side of one cell. fillGrid2 sets it to screen width / (gridsize + 1) for text sizing,
     * showGrid refits it to the drawing area, and the score card overwrites it with its row
     * height, so its value depends on which of these ran last.
     */
    int gridsquaresize;
    /**
     * One colour per group number, spread around the hue wheel by fillGrid2. A grouped cell takes
     * groupcolors[group], so the array length must be at least numgroups.
     */
    int[] groupcolors;
    Boolean highContrast;
    /**
     * Bounds of the hint icon, set by showGrid. handleTouch uses hintLeft and hintRight to size
     * both corner touch zones.
     */
    int hintBottom;
    Dialog hintDialog;
    int hintLeft;
    int hintRight;
    int hintTop;
    /**
     * Persisted under "Kid Mode Boy"; in handleTouch it only sets success again after a match.
     */
    Boolean kidsModeBoy;
    Boolean kidsModeGirl;
    /**
     * levelFinishMs minus levelStartMs, taken at a win. The end dialog shows it, and it can become
     * the level's fastestTime.
     */
    private long levelElapsedMs;
    /**
     * handleTouch updates it on every accepted touch, so at a win it holds the time of the winning
     * tap.
     */
    private long levelFinishMs; //milliseconds level was completed
    /**
     * Text of the chosen level pack spinner entry. An entry ending in "BUY" stops the start button
     * from opening the score card.
     */
    String levelPackString;
    /**
     * Height of the level banner box. The hint and restart icons reuse it as their side, and the
     * zoom box is three times it.
     */
    int levelRectHeight;
    int levelRectLeft;
    int levelRectTop;
    /**
     * Uptime base for the level timer. fillGrid2 sets it when a grid is ready, and so do the
     * buttons that start a level.
     */
    private long levelStartMs; //milliseconds level started
    /**
     * Chooses saturation 50 instead of 100 when fillGrid2 builds groupcolors.
     */
    Boolean lighterGridColors;
    private AudioManager mAudioManager;
    /**
     * Maps keys 1 to 30 to the sample ids SoundPool returned for w1 to w30.
     */
    private SparseArray<Integer> mSoundPoolMap;
    // current pack and level
    // Major game level
    int majorLevel;
    /**
     * Exclusive bound for plain terms. For level 1, minsquare 1 and maxsquare 10 give 1 +
     * nextInt(9), which is 1 to 9.
     */
    int maxsquare;
    /**
     * Also sets how many digits the text sizers reserve, through the length of maxtarget - 1.
     */
    int maxtarget;
    /**
     * 0 to minorLevels - 1, shown as is after the dot, so the first level reads "1.0".
     */
    int minorLevel;
    // Minimum and maximum that a grid square can contain
    int minsquare;
    // Minimum and maximum target number
    int mintarget;
    Dialog newLevelDialog;
    /**
     * Replay note counter. It starts at 1 in fillGrid2, drops by one when a selection or group is
     * undone and by numberspertarget - 1 when a group forms, and only changes while soundOn is
     * true.
     */
    int noteNumber;
    // How many squares make up a single solution
    int numberspertarget;
    /**
     * gridsize squared divided by numberspertarget, truncated, as set in fillGrid2. It equals the
     * number of formulas, group colours and group numbers for the level.
     */
    int numgroups;
    // variables for grid
    Bitmap offscreenBitmap;
    Canvas offscreenCanvas;
    /**
     * True while the grid screen is active. onBackPressed uses it to choose between leaving a
     * level and leaving the score card.
     */
    Boolean playing;
    String postfixSum;
    /**
     * Shared progress dialog. FillGridTask and showScoreCard2 each store a new one here and later
     * dismiss whatever the field then holds.
     */
    ProgressDialog progress;
    /**
     * Created in onCreate and reseeded by fillGrid2 for each level. setLevelParameters draws the
     * target from it, so the order of draws decides the grid.
     */
    Random r;
    /**
     * Seed base. onCreate sets it to 999; fillGrid2 replaces it with levelPack + 1972.
     */
    int randomseed;
    Boolean redNegatives;
    /**
     * True when a level was picked from the score card. Such a win earns no coins, and the
     * next-level button returns to the score card instead of advancing.
     */
    Boolean redoingLevel;
    /**
     * Bounds of the restart icon, set by showGrid.
     */
    int restartBottom;
    int restartLeft;
    int restartRight;
    int restartTop;
    /**
     * Path written by a sharer's doInBackground and read by its onPostExecute to build the share
     * intent.
     */
    String savedFileName;
    /**
     * Starts at 100 for each level. handleTouch subtracts 1 for each deselected cell and
     * numberspertarget for each group broken up.
     */
    int score;
    Dialog scoreCardDialog;
    /**
     * Uptime and content coordinates of the last score card ACTION_DOWN. ACTION_UP compares
     * against them to tell a tap from a scroll.
     */
    long scoreCardDownMs;
    /**
     * Pixel height of each score card row. handleScoreCardTouch divides the touch y by it to find
     * the row.
     */
    int scoreCardRowHeight;
    float scoreCardTouchDownX;
    float scoreCardTouchDownY;
    /**
     * Persisted under "Show Animations".
     */
    Boolean showEinstein;
    // saved game parameters
    Boolean showPlusSigns;
    /**
     * True while the score card is up. onBackPressed then returns to the welcome dialog.
     */
    Boolean showingScoreCard;
    /**
     * Solver copy of the valid cells in row-major order, indexed like convertedGrid.
     */
    gridCell[] solveArray;
    Dialog solverDialog;
    /**
     * Uptime stamps around solveGrid; the final solver alert reports their difference.
     */
    long solverFinishMs;
    int solverGroupNumber;
    long solverStartMs;
    /**
     * Gates replay notes: noteNumber changes and replayNoteList entries happen only while it is
     * true. Tap sounds follow enableSpeech instead.
     */
    Boolean soundOn;
    private SoundPool soundpool;
    /**
     * Created in onActivityResult when the speech data check answers. It is null until then, which
     * say() allows for.
     */
    private Speaker speaker;
    /**
     * When true, the grid touch listener drops a tap that comes within MIN_CLICK_INTERVAL of the
     * last one and within 150 pixels of it.
     */
    Boolean stopDoubleTouch;
    /**
     * Concatenated terms of the current selection, such as "+5*-2+9", which evaluateSum turns into
     * -1. It is empty when nothing is selected.
     */
    String sum;
    /**
     * Height and width bounds used by autoSizeScoreNumbers2, set by showScoreCard2 to the row
     * height and the level column width.
     */
    int targetScoreTextHeight;
    int targetScoreTextWidth;
    // Target = number that player needs to reach
    double targetnumber;
    /**
     * Last value the solver's checkGroupSum evaluated.
     */
    double total;
    /**
     * gridsquaresforgame factorial, the denominator of the solver's percentage line.
     */
    Double totalCombinations;
    Boolean touched;
    /**
     * Last touch point. The score card listener adds the scroll offset to y so that it is in table
     * coordinates.
     */
    float touched_x;
    float touched_y;
    Boolean updateXFromYStat;
    Boolean useDivision;
    /**
     * Enables multiplied terms in fillGrid2. The grid then also has to contain at least threshold
     * multiplied cells.
     */
    Boolean useMuliplication;
    // Operations enabled for the current level
    Boolean useNegative;
    /**
     * Enables Roman numeral display of terms, and one extra digit of room in the text sizers.
     */
    Boolean useRomanNumerals;
    /**
     * When true, DOWN and MOVE touches on the grid draw an enlarged copy of the touched cell's
     * text.
     */
    Boolean zoomSquares;
    String zoomedText; // text to show when finger drags over grid square
    /**
     * Fixed at 50 by 50. fillGrid2 touches indices 0 to gridsize, so gridsize can be at most 49.
     *
     * Indexed as grid[x][y], column first. Every cell with x and y below gridsize must be non-null
     * before showGrid runs.
     */
    gridCell[][] grid = new gridCell[50][50];
    /**
     * Snapshots of grid, one taken when the grid is filled and one after each change.
     * iterateReplay plays them back by putting each one in place of grid.
     */
    ArrayList<gridCell[][]> replayGridList = new ArrayList<>();
    /**
     * Note numbers recorded next to snapshots, but only while soundOn is true, so its length can
     * differ from replayGridList.
     */
    ArrayList<Integer> replayNoteList = new ArrayList<>();
    /**
     * Terms of the current selection in tap order, formatted like the formulas, for example "+4",
     * "*3" or "/-2".
     */
    ArrayList<String> selections = new ArrayList<>();
    /**
     * Runs parallel to selections: entry i is the cell whose term is selections[i].
     */
    ArrayList<coordinate> selectionsCoordinates = new ArrayList<>();
    /**
     * Unused group numbers as strings. A new group takes the head of the list, and a broken
     * group's number goes back at the head.
     */
    ArrayList<String> availableGroupNumbers = new ArrayList<>();
    /**
     * One generated expression per solution group, listed in the cheat dialog.
     */
    ArrayList<String> formulas = new ArrayList<>();
    /**
     * Built by markInvalidGroups from solutionGroup. Matched entries are removed, so each answer
     * can be claimed by one player group only.
     */
    ArrayList<String> answers = new ArrayList<>();
    ArrayList<String> originalCombos = new ArrayList<>();
    /**
     * Set by handleTouch when every valid cell has a group. showGrid then disables touch and
     * replaces the target and sum texts.
     */
    Boolean gamewon = false;
    /**
     * The scores array gets one spare row and column; every shown loop stops below
     * largestMajorLevel and minorLevels.
     */
    int largestMajorLevel = 50;
    int minorLevels = 10;
    scoreClass[][] scores = new scoreClass[largestMajorLevel + 1][minorLevels + 1];
    /**
     * Milliseconds a repeated tap must wait, unless it moves more than 150 pixels, when
     * stopDoubleTouch is on.
     */
    long MIN_CLICK_INTERVAL = 350L;
    long lastClickTime = 0L;
    /**
     * Starts far off screen so that the first tap is never near it.
     */
    int last_touched_x = -100;
    int last_touched_y = -100;
    gridCell[][] tempGrid = new gridCell[50][50];
    Stack<Integer> xStack = new Stack<>();
    Stack<Integer> yStack = new Stack<>();
    Stack<String> sums = new Stack<>();
    /**
     * Set by the solver when every cell is placed. It stops all further recursion in findSubsets
     * and permuteSubset.
     */
    Boolean solvedGrid = false;
    Boolean timerStarted = false;
    /**
     * Set true by the Solve button and false in the solver's onPostExecute.
     */
    Boolean solverRunning = false;
    /**
     * Set by the solver dialog's Stop button. Each recursive solver call checks it and returns
     * without further work.
     */
    Boolean stopSolver = false;
    Boolean scoreCardScrolled = false;
    /**
     * Gate checked first in handleTouch. A win clears it so that taps during the end of the level
     * are dropped, and the flows that start the next grid set it again.
     */
    Boolean touchEnabled = true;
    /**
     * While true and the level is won, showGrid's sum line reads "Let's see that again!".
     */
    Boolean showingReplay = false;
    Boolean saveReplayFrames = false;
    /**
     * Both flags are reset by fillGrid2, so the first showGrid of a level measures text again for
     * the new grid size.
     */
    Boolean autoSizedGridNumbers = false;
    Boolean autoSizedGridText = false;
    /**
     * Read by doHapticFeedback; the welcome dialog hides its checkbox on devices without a
     * vibrator.
     */
    Boolean hapticFeedback = false;
    /**
     * Supplies the digit grouping for the solver statistics.
     */
    Locale defaultLocale = Locale.getDefault();
    /**
     * 1 to 10. It forms the first part of every score key, so each pack keeps its own scores, and
     * it is the base of the grid seed.
     */
    int levelPack = 1;
    /**
     * Purchase flags default to true here and in LoadSettings. A false flag adds " - BUY" to that
     * pack's name, and a false ad flag shows the ad-removal button from level 3 on.
     */
    Boolean paidForAdRemoval = true;
    Boolean paidForLevelPack2 = true;
    Boolean paidForLevelPack3 = true;
    Boolean paidForLevelPack4 = true;
    Boolean paidForLevelPack5 = true;
    Boolean paidForLevelPack6 = true;
    Boolean paidForLevelPack7 = true;
    Boolean paidForLevelPack8 = true;
    Boolean paidForLevelPack9 = true;
    Boolean paidForLevelPack10 = true;
    /**
     * Request code that pairs checkTTS with onActivityResult.
     */
    private final int CHECK_CODE = 1;
    Boolean enableSpeech = false;
    /**
     * The same 30 raw sounds that preLoadSounds loads one by one.
     */
    int[] noteIds = new int[]{R.raw.w1, R.raw.w2, R.raw.w3, R.raw.w4, R.raw.w5, R.raw.w6, R.raw.w7, R.raw.w8, R.raw.w9,
            R.raw.w10, R.raw.w11, R.raw.w12, R.raw.w13, R.raw.w14, R.raw.w15, R.raw.w16, R.raw.w17, R.raw.w18,
            R.raw.w19, R.raw.w20, R.raw.w21, R.raw.w22, R.raw.w23, R.raw.w24, R.raw.w25, R.raw.w26, R.raw.w27,
            R.raw.w28, R.raw.w29, R.raw.w30};
    /**
     * Scratch list that markInvalidGroups fills with the terms of one player group.
     */
    ArrayList<String> groupContents = new ArrayList<>();
    /**
     * Filled by permuteGroup with every ordering of groupContents.
     */
    ArrayList<String> groupPermutations = new ArrayList<>();
    /**
     * Solver term string for each cell index, in the same row-major order as solveArray.
     */
    ArrayList<String> convertedGrid = new ArrayList<>();

    /**
     * Fires a virtual-key haptic pulse on mainView only when the hapticFeedback setting is on.
     * FLAG_IGNORE_GLOBAL_SETTING makes the pulse happen even when system-wide touch feedback is
     * off.
     */
    public void doHapticFeedback()
    {
        if (hapticFeedback)
        {
            View v = findViewById(R.id.mainView);

            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    /**
     * Advances the pair one step. For example, majorLevel 3 with minorLevel 9 becomes majorLevel 4
     * with minorLevel 0, which displays as 4.9 moving to 5.0. There is no upper limit here, so it
     * is the Javadoc on setLevelParameters that covers majorLevel 50.
     */
    public void incrementLevel()
    {
        //after the last minor level move on to the next major level
        if (++minorLevel == minorLevels)
        {
            majorLevel++;
            minorLevel = 0;
        }
    }

    /**
     * Multiplies 1, 2, up to the largest whole number not above n, so n = 4 gives 24, and any n
     * below 1 returns 1. From n = 171 upward the double product becomes Infinity.
     */
    public double factorial(double n)
    {
        int i = 1;
        double result = 1.0;
        while (true)
        {
            double factor = i;
            if (!(factor <= n))
            {
                return result;
            }
            result *= factor;
            i++;
        }
    }

    /**
     * getIdentifier returns 0 for a name it cannot find; -1 comes only from an exception.
     */
    public int getResourceId(String name, String type, String packageName)
    {
        try
        {
            return getResources().getIdentifier(name, type, packageName);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Must run after onCreate creates soundpool. Key k maps to the sample loaded from w k, and the
     * last argument of each load is the priority, which is set to k. SoundPool loads in the
     * background, so a play call made before a sample finishes loading may be silent.
     */
    public void preLoadSounds()
    {
        mSoundPoolMap = new SparseArray<>();
        mSoundPoolMap.put(1, soundpool.load(mainContext, R.raw.w1, 1));
        mSoundPoolMap.put(2, soundpool.load(mainContext, R.raw.w2, 2));
        mSoundPoolMap.put(3, soundpool.load(mainContext, R.raw.w3, 3));
        mSoundPoolMap.put(4, soundpool.load(mainContext, R.raw.w4, 4));
        mSoundPoolMap.put(5, soundpool.load(mainContext, R.raw.w5, 5));
        mSoundPoolMap.put(6, soundpool.load(mainContext, R.raw.w6, 6));
        mSoundPoolMap.put(7, soundpool.load(mainContext, R.raw.w7, 7));
        mSoundPoolMap.put(8, soundpool.load(mainContext, R.raw.w8, 8));
        mSoundPoolMap.put(9, soundpool.load(mainContext, R.raw.w9, 9));
        mSoundPoolMap.put(10, soundpool.load(mainContext, R.raw.w10, 10));
        mSoundPoolMap.put(11, soundpool.load(mainContext, R.raw.w11, 11));
        mSoundPoolMap.put(12, soundpool.load(mainContext, R.raw.w12, 12));
        mSoundPoolMap.put(13, soundpool.load(mainContext, R.raw.w13, 13));
        mSoundPoolMap.put(14, soundpool.load(mainContext, R.raw.w14, 14));
        mSoundPoolMap.put(15, soundpool.load(mainContext, R.raw.w15, 15));
        mSoundPoolMap.put(16, soundpool.load(mainContext, R.raw.w16, 16));
        mSoundPoolMap.put(17, soundpool.load(mainContext, R.raw.w17, 17));
        mSoundPoolMap.put(18, soundpool.load(mainContext, R.raw.w18, 18));
        mSoundPoolMap.put(19, soundpool.load(mainContext, R.raw.w19, 19));
        mSoundPoolMap.put(20, soundpool.load(mainContext, R.raw.w20, 20));
        mSoundPoolMap.put(21, soundpool.load(mainContext, R.raw.w21, 21));
        mSoundPoolMap.put(22, soundpool.load(mainContext, R.raw.w22, 22));
        mSoundPoolMap.put(23, soundpool.load(mainContext, R.raw.w23, 23));
        mSoundPoolMap.put(24, soundpool.load(mainContext, R.raw.w24, 24));
        mSoundPoolMap.put(25, soundpool.load(mainContext, R.raw.w25, 25));
        mSoundPoolMap.put(26, soundpool.load(mainContext, R.raw.w26, 26));
        mSoundPoolMap.put(27, soundpool.load(mainContext, R.raw.w27, 27));
        mSoundPoolMap.put(28, soundpool.load(mainContext, R.raw.w28, 28));
        mSoundPoolMap.put(29, soundpool.load(mainContext, R.raw.w29, 29));
        mSoundPoolMap.put(30, soundpool.load(mainContext, R.raw.w30, 30));
    }

    /**
     * Keys exist only for 1 to 30. Any other number gets null from the SparseArray, and intValue
     * then throws NullPointerException. handleTouch passes the absolute value of a term, which is
     * at most 29 under the level tables.
     */
    public void playSound(int soundNumber)
    {
        soundpool.play(mSoundPoolMap.get(soundNumber).intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
    }

    /**
     * Asks the speech engine to check its voice data. The reply comes back through
     * onActivityResult.
     */
    private void checkTTS()
    {
        Intent intent = new Intent();
        intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
        // onActivityResult matches the answer to this check by CHECK_CODE
        startActivityForResult(intent, CHECK_CODE);
    }

    /**
     * Does nothing unless speech is enabled and a Speaker exists and reports ready.
     */
    private void say(String text, Float rate)
    {
        if (enableSpeech)
        {
            Speaker speaker = this.speaker;
            if (speaker != null && speaker.ready)
            {
                this.speaker.speak(text, rate);
            }
        }
    }

    /**
     * Takes one of the fixed dialog names below, hides every other dialog and shows the named one
     * at full width. "gridDialog" only hides dialogs, which reveals the activity's grid image. Any
     * other name falls to the default case, which shows an alert quoting the name it was given.
     */
    public void displayDialog(String thisDialog)
    {
        Log.v("ADDLED","displaying dialog "+thisDialog);
        ImageView imgView = (ImageView) findViewById(R.id.mainView);

        // Most cases first blank mainView to black. endLevelDialog, solverDialog and gridDialog
        // leave the current grid image visible behind them.
        switch (thisDialog)
        {
            case "aboutDialog":
                imgView.setImageResource(android.R.color.black);

                scoreCardDialog.hide();
                welcomeDialog.hide();
                newLevelDialog.hide();
                endLevelDialog.hide();
                hintDialog.hide();
                cheatDialog.hide();
                solverDialog.hide();

                setAboutBoxButtonListeners();
                aboutDialog.show();
                // The window layout is set after show so the dialog fills the screen width, with
                // its height taken from its content.
                aboutDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                break;

            case "welcomeDialog":

                imgView.setImageResource(android.R.color.black);
                scoreCardDialog.hide();
                newLevelDialog.hide();

                endLevelDialog.hide();
                cheatDialog.hide();
                hintDialog.hide();
                solverDialog.hide();
                aboutDialog.hide();

                fillWelcomeDialogSettings();

                welcomeDialog.show();
                welcomeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                break;

            case "scoreCardDialog":

                imgView.setImageResource(android.R.color.black);
                newLevelDialog.hide();
                endLevelDialog.hide();
                hintDialog.hide();
                cheatDialog.hide();
                solverDialog.hide();
                aboutDialog.hide();
                welcomeDialog.hide();

                scoreCardDialog.show();
                // The score card alone takes the full height and a full-screen window flag.
                scoreCardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                scoreCardDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;

            case "newLevelDialog":

                imgView.setImageResource(android.R.color.black);
                endLevelDialog.hide();
                hintDialog.hide();
                cheatDialog.hide();
                solverDialog.hide();
                aboutDialog.hide();
                welcomeDialog.hide();
                scoreCardDialog.hide();

                newLevelDialog.show();
                newLevelDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;

            case "endLevelDialog":

                newLevelDialog.hide();
                hintDialog.hide();
                cheatDialog.hide();
                solverDialog.hide();
                aboutDialog.hide();
                welcomeDialog.hide();
                scoreCardDialog.hide();

                endLevelDialog.show();
                endLevelDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                break;

            case "hintDialog":

                imgView.setImageResource(android.R.color.black);
                newLevelDialog.hide();
                solverDialog.hide();
                aboutDialog.hide();
                welcomeDialog.hide();
                scoreCardDialog.hide();
                endLevelDialog.hide();
                cheatDialog.hide();

                hintDialog.show();
                hintDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                break;

            case "solverDialog":

                newLevelDialog.hide();
                aboutDialog.hide();
                welcomeDialog.hide();
                scoreCardDialog.hide();
                endLevelDialog.hide();
                cheatDialog.hide();
                hintDialog.hide();

                solverDialog.show();
                solverDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;

            case "cheatDialog":

                imgView.setImageResource(android.R.color.black);
                newLevelDialog.hide();
                aboutDialog.hide();
                welcomeDialog.hide();
                scoreCardDialog.hide();
                endLevelDialog.hide();
                hintDialog.hide();
                solverDialog.hide();

                cheatDialog.show();
                cheatDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                break;

            case "gridDialog":

                newLevelDialog.hide();
                aboutDialog.hide();
                welcomeDialog.hide();
                scoreCardDialog.hide();
                endLevelDialog.hide();
                hintDialog.hide();
                cheatDialog.hide();
                solverDialog.hide();
                break;

            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
                builder.setMessage("ERROR "+thisDialog+" passed to displayDialog is incorrect!");
                builder.setCancelable(true);
                builder.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                break;
        }

    }

    /**
     * Fills the about text and wires its buttons. The build time is a fixed millisecond value
     * formatted in the device's time zone. Close and cancel both return to the welcome dialog, and
     * calling this again replaces the previous listeners.
     */
    public void setAboutBoxButtonListeners()
    {
        String buildDate;
        try
        {
            long millis=1598311607012L;
            Date buildDateParam = new Date(millis);
            SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            buildDate = f.format(buildDateParam);

        } catch (Exception e) {buildDate="Unknown build date";}

        ((TextView) aboutDialog.findViewById(R.id.textView2)).setText("Version 1.14 - "+buildDate+"\n\nCreated by Alex Example.\n\nIf you enjoy ADDLED, please consider giving it a good rating on Google Play.");

        Button closeButton = aboutDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doHapticFeedback();
                displayDialog("welcomeDialog");
            }
        });

        Button webButton = aboutDialog.findViewById(R.id.webButton);
        webButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doHapticFeedback();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=au.com.lorbelor.addled"));
                startActivity(intent);
            }
        });


        aboutDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialogInterface)
            {
                displayDialog("welcomeDialog");
            }

        });

    }

    /**
     * Wires the OK and cancel actions, then calls setLevelParameters so the text can quote the new
     * level's grid size, target range and operations. The random target drawn here is replaced
     * when fillGrid2 reseeds r and calls setLevelParameters again; the text only uses the range.
     * OK builds the grid, and cancel goes to the score card.
     */
    public void showNewLevelDialog()
    {
        ((Button) newLevelDialog.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doHapticFeedback();
                newLevelDialog.hide();
                touchEnabled = true;
                fillGrid();
                displayDialog("gridDialog");
                // fillGrid returns at once, and fillGrid2 sets levelStartMs again when it finishes
                // in the background.
                levelStartMs = SystemClock.uptimeMillis();
            }
        });

        newLevelDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialogInterface)
            {
                doHapticFeedback();
                touchEnabled = true;
                showScoreCard(true);
                displayDialog("scoreCardDialog");
            }

        });

        setLevelParameters();

        Log.v("ADDLED","targetnumber="+targetnumber);

        // String.valueOf on a double always includes a decimal part, so a target of 12 arrives as
        // "12.0" and the trailing ".0" is cut off.
        String formattedTargetNumber = String.valueOf(targetnumber);

        String endOfString = formattedTargetNumber.substring(formattedTargetNumber.length()-2,formattedTargetNumber.length());

        if (endOfString.equals(".0"))
        formattedTargetNumber=formattedTargetNumber.substring(0,formattedTargetNumber.length()-2);

        String thisText;

        thisText="Congratulations!  You have reached level "+String.valueOf(majorLevel+1)+".";

        //tell them the new goal
        thisText+="\n\nThe gridsize is now "+String.valueOf(gridsquaresforgame)+" squares and you need to make a total value that is randomly picked between "+mintarget+" and "+maxtarget+ " from "+String.valueOf(numberspertarget)+" squares.";

        // These are Boolean objects, so each test unboxes the field; all four were assigned by
        // setLevelParameters just above.
        if ((useNegative==true)||(useMuliplication==true)||(useDivision==true)||(useRomanNumerals==true))
        {
            thisText+="\n\nTo make the game more of a challenge for you the grid will also include;";
            if (useNegative)
                thisText+="\nNegative numbers";

            if (useMuliplication)
                thisText+="\nMultiplication";

            if (useDivision)
                thisText+="\nDivision";

            if (useRomanNumerals)
                thisText+="\nRoman Numerals";
        }

        thisText+="\n\nGood luck!";

        // The ad notice and button appear only from majorLevel 2 (level 3 on screen) when ad
        // removal is not paid. Otherwise the button is hidden.
        if (!paidForAdRemoval)
        {
            if (majorLevel>1)
            {
                thisText+="\n\nYou will now be shown an ad that helps support the developer of ADDLED.  If you do not want to see any further ads you can pay a one off payment of $1 by clicking the Remove ads button below.";
                (newLevelDialog.findViewById(R.id.noAdsButton)).setVisibility(View.VISIBLE);
            }
            else {(newLevelDialog.findViewById(R.id.noAdsButton)).setVisibility(View.GONE); }
        }
        if (paidForAdRemoval) {(newLevelDialog.findViewById(R.id.noAdsButton)).setVisibility(View.GONE);}

        ((TextView) newLevelDialog.findViewById(R.id.textView2)).setText(thisText);

        displayDialog("newLevelDialog");
    }

    /**
     * When the permission is already held, this starts ImageSharer at once and returns true.
     * Otherwise it requests the permission with request code 1 and returns false, and
     * onRequestPermissionsResult starts the sharing if the user grants it. Below API 23 the
     * permission counts as granted.
     */
    public boolean isStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ADDLED", "Permission is granted");
                ImageSharer imageSharer = new ImageSharer();
                imageSharer.execute();
                return true;
            } else {

                Log.v("ADDLED", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("ADDLED","Permission is granted");
            ImageSharer imageSharer = new ImageSharer();
            imageSharer.execute();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v("ADDLED","Permission: "+permissions[0]+ "was "+grantResults[0]);
            ImageSharer imageSharer = new ImageSharer();
            imageSharer.execute();
        }

        if (grantResults[0] == PackageManager.PERMISSION_DENIED)
        {
            Log.v("ADDLED","Permission: "+permissions[0]+ "was "+grantResults[0]);

            AlertDialog.Builder builder =new AlertDialog.Builder(mainContext);
            builder.setMessage("You have denied ADDLED permission to write to your device external storage.\n\nThis means the current screen shot cannot be saved to your gallery and shared.");
            builder.setCancelable(true);

            builder.setNeutralButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Wires the end dialog's replay, share and next-level buttons, saves settings and shows the
     * level statistics. By the time this runs, handleTouch has already added the coins, so
     * coinTotal includes them, and the SaveSettings here stores the new total.
     */
    public void showEndLevelDialog()
    {
        String StatisticsText = "";

        Button replayButton = endLevelDialog.findViewById(R.id.replayButton);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replay starts from the first snapshot. Its last step calls
                // showEndLevelDialog again, which brings this dialog back.
                endLevelDialog.hide();
                showLevelReplay();
            }
        });

        Button shareButton = endLevelDialog.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHapticFeedback();
                isStoragePermissionGranted();
            }
        });

        Button nextLevelButton = endLevelDialog.findViewById(R.id.nextLevelButton);
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHapticFeedback();
                endLevelDialog.hide();
                // When redoing a level, the player returns to the score card. Otherwise score
                // resets to 100 and the level advances. Crossing into a new major level shows the
                // new level dialog, whose OK button builds the grid; any other step builds the
                // next grid directly.
                if (redoingLevel==true) {
                    ImageButton button;
                    button = (ImageButton) findViewById(R.id.imageButton);
                    button.setVisibility(View.GONE);
                    showScoreCard(true);
                    displayDialog("scoreCardDialog");
                }
                else
                {
                    gamewon=false;
                    score=100;
                    incrementLevel();
                    if (minorLevel==0) {
                        showNewLevelDialog();
                        return;
                    }
                    else
                    {
                        fillGrid();
                        displayDialog("gridDialog");
                        levelStartMs = SystemClock.uptimeMillis();
                    }
                }

                touchEnabled=true;
            }
        });

        // Cancelling also advances the level before showing the score card, so the saved position
        // moves on as if Next had been pressed.
        endLevelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                doHapticFeedback();
                incrementLevel();
                showScoreCard(true);
                displayDialog("scoreCardDialog");
                SaveSettings();

                touchEnabled=true;
            }
        });

        ImageView image=(ImageView)findViewById(R.id.mainView);
        image.setImageResource(android.R.color.black);

        // Saving here stores the coins and best score that handleTouch set just before this call.
        SaveSettings();

        if (score==100) {
            StatisticsText = "Your score was a perfect 100!!\n\n";
        }
        else
        {
            StatisticsText = "Your score was "+String.valueOf(score)+" out of 100.\n\n";
        }

        // Formatting the elapsed milliseconds as a UTC date prints a duration. For example, 83456
        // ms shows as "01:23.456". Hours are not printed, so a level of an hour or more wraps back
        // to 00 minutes.
        DateFormat formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (redoingLevel==false) {
            if (score==100) {
                StatisticsText += "Your time was "+formatter.format(new Date(levelElapsedMs))+"\n\nYou earned 2 hint coins for a total of "+String.valueOf(coinTotal)+".";
            }
            else
            {
                StatisticsText += "Your time was "+formatter.format(new Date(levelElapsedMs))+"\n\nYou earned 1 hint coin for a total of "+String.valueOf(coinTotal)+".";
            }
        }
        else
        {
            StatisticsText += "Your time was "+formatter.format(new Date(levelElapsedMs));
        }

        ((TextView)endLevelDialog.findViewById(R.id.statsTextView)).setText(StatisticsText);

        displayDialog("endLevelDialog");
    }

    /**
     * Writes reset scores for the current levelPack only, with keys such as "1 Level3.7 score" for
     * pack 1, level index 3.7. Major Level is written as 1 here, while LoadSettings defaults it to
     * 0. commit writes synchronously.
     */
    public void clearUserPrefs()
    {
        SharedPreferences.Editor editor = getSharedPreferences("ADDLED", MODE_PRIVATE).edit();

        editor.putInt("Major Level", 1);
        editor.putInt("Minor Level", 0);
        editor.putInt("Level Pack", 1);

        for (int i = 0; i < largestMajorLevel; i++) {
            for (int j = 0; j < minorLevels; j++) {
                editor.putInt(String.valueOf(levelPack)+" Level" + String.valueOf(i)+"."+String.valueOf(j)+" score", -999);
                editor.putInt(String.valueOf(levelPack)+" Level" + String.valueOf(i)+"."+String.valueOf(j)+" retries", 0);
                editor.putLong(String.valueOf(levelPack)+" Level" + String.valueOf(i)+"."+String.valueOf(j)+" fastest time", -1);
            }
        }

        editor.commit();
    }

    /**
     * Stores the purchase flags and the pack number through its own editor, committed before the
     * caller's editor.
     */
    public void SavePurchases()
    {
        SharedPreferences.Editor editor = getSharedPreferences("ADDLED", MODE_PRIVATE).edit();

        editor.putBoolean("Paid For Ad Removal", paidForAdRemoval);
        editor.putBoolean("Paid For Level Pack 2", paidForLevelPack2);
        editor.putBoolean("Paid For Level Pack 3", paidForLevelPack3);
        editor.putBoolean("Paid For Level Pack 4", paidForLevelPack4);
        editor.putBoolean("Paid For Level Pack 5", paidForLevelPack5);
        editor.putBoolean("Paid For Level Pack 6", paidForLevelPack6);
        editor.putBoolean("Paid For Level Pack 7", paidForLevelPack7);
        editor.putBoolean("Paid For Level Pack 8", paidForLevelPack8);
        editor.putBoolean("Paid For Level Pack 9", paidForLevelPack9);
        editor.putBoolean("Paid For Level Pack 10", paidForLevelPack10);

        editor.putInt("Level Pack", levelPack);

        editor.commit();
    }

    /**
     * Requires scores to be filled, with every entry non-null, so LoadScores must have run first
     * (LoadSettings calls it). SavePurchases commits its editor first; both editors write "Level
     * Pack" with the same value. Score keys use the current levelPack, so levelPack must still
     * name the pack those scores came from.
     */
    public void SaveSettings()
    {
        SharedPreferences.Editor editor = getSharedPreferences("ADDLED", MODE_PRIVATE).edit();

        editor.putInt("Major Level", majorLevel);
        editor.putInt("Minor Level", minorLevel);
        editor.putInt("Level Pack", levelPack);

        for (int i = 0; i < largestMajorLevel; i++) {
            for (int j = 0; j < minorLevels; j++) {
                editor.putInt(String.valueOf(levelPack)+" Level" + String.valueOf(i)+"."+String.valueOf(j)+" score", scores[i][j].score);
                editor.putInt(String.valueOf(levelPack)+" Level" + String.valueOf(i)+"."+String.valueOf(j)+" retries", scores[i][j].retries);
                editor.putLong(String.valueOf(levelPack)+" Level" + String.valueOf(i)+"."+String.valueOf(j)+" fastest time", scores[i][j].fastestTime);
            }
        }

        editor.putInt("Coin Total", coinTotal);
        editor.putBoolean("Kid Mode Boy", kidsModeBoy);
        editor.putBoolean("Kid Mode Girl", kidsModeGirl);
        editor.putBoolean("Show Animations", showEinstein);

        editor.putBoolean("Show Plus Signs", showPlusSigns);
        editor.putBoolean("Show Zoomed Squares", zoomSquares);
        editor.putBoolean("Red Negatives", redNegatives);
        editor.putBoolean("Lighter Grid Colors", lighterGridColors);
        editor.putBoolean("Sound", soundOn);
        editor.putBoolean("Stop Double Touch", stopDoubleTouch);
        editor.putBoolean("Update X From Y Stat", updateXFromYStat);
        editor.putBoolean("High Contrast", highContrast);
        editor.putBoolean("Haptic Feedback", hapticFeedback);
        editor.putBoolean("Enable Speech", enableSpeech);

        SavePurchases();

        editor.commit();
    }

    /**
     * Creates any missing records, then overwrites each from the keys of the current levelPack.
     * Defaults of -999, 0 and -1 mark a level never played. This must run again whenever levelPack
     * changes, or scores would show and save another pack's data.
     */
    public void LoadScores()
    {
        SharedPreferences prefs = getSharedPreferences("ADDLED", MODE_PRIVATE);

        for (int i = 0; i < largestMajorLevel; i++) {
            for (int j = 0; j < minorLevels; j++) {
                if (scores[i][j]==null) {
                    scores[i][j] = new scoreClass();
                }
                scores[i][j].score = prefs.getInt(String.valueOf(levelPack)+" Level"+String.valueOf(i) + "."+String.valueOf(j) + " score", -999);
                scores[i][j].retries = prefs.getInt(String.valueOf(levelPack)+" Level"+String.valueOf(i) + "."+String.valueOf(j) + " retries", 0);
                scores[i][j].fastestTime = prefs.getLong(String.valueOf(levelPack)+" Level"+String.valueOf(i) + "."+String.valueOf(j) + " fastest time", -1);
            }
        }
    }

    /**
     * Restores position, pack, scores, coins and every switch. Purchase flags default to true and
     * updateXFromYStat to true; the other switches default to false.
     */
    public void LoadSettings()
    {
        SharedPreferences prefs = getSharedPreferences("ADDLED", MODE_PRIVATE);
        majorLevel= prefs.getInt("Major Level", 0);
        minorLevel= prefs.getInt("Minor Level", 0);
        levelPack= prefs.getInt("Level Pack", 1);

        LoadScores();

        coinTotal= prefs.getInt("Coin Total", 0);
        kidsModeBoy= prefs.getBoolean("Kid Mode Boy", false);
        kidsModeGirl= prefs.getBoolean("Kid Mode Girl", false);
        showEinstein= prefs.getBoolean("Show Animations", false);
        showPlusSigns= prefs.getBoolean("Show Plus Signs", false);
        zoomSquares= prefs.getBoolean("Show Zoomed Squares", false);
        redNegatives= prefs.getBoolean("Red Negatives", false);
        lighterGridColors= prefs.getBoolean("Lighter Grid Colors", false);
        soundOn=prefs.getBoolean("Sound", false);
        stopDoubleTouch=prefs.getBoolean("Stop Double Touch", false);
        updateXFromYStat=prefs.getBoolean("Update X From Y Stat", true);
        highContrast=prefs.getBoolean("High Contrast", false);
        hapticFeedback=prefs.getBoolean("Haptic Feedback", false);
        enableSpeech=prefs.getBoolean("Enable Speech", false);

        paidForAdRemoval= prefs.getBoolean("Paid For Ad Removal", true);

        paidForLevelPack2=prefs.getBoolean("Paid For Level Pack 2", true);
        paidForLevelPack3=prefs.getBoolean("Paid For Level Pack 3", true);
        paidForLevelPack4=prefs.getBoolean("Paid For Level Pack 4", true);
        paidForLevelPack5=prefs.getBoolean("Paid For Level Pack 5", true);
        paidForLevelPack6=prefs.getBoolean("Paid For Level Pack 6", true);
        paidForLevelPack7=prefs.getBoolean("Paid For Level Pack 7", true);
        paidForLevelPack8=prefs.getBoolean("Paid For Level Pack 8", true);
        paidForLevelPack9=prefs.getBoolean("Paid For Level Pack 9", true);
        paidForLevelPack10=prefs.getBoolean("Paid For Level Pack 10", true);
    }

    /**
     * Colour bands: 100 is gold, 90 to 99 green, 80 to 89 yellow-green, 70 to 79 yellow, 60 to 69
     * orange, -998 to 59 red and exactly -999 light grey. For example, 85 gives rgb(128, 255, 0).
     * Scores above 100 or below -999 leave the paint unchanged.
     */
    public void setColorBasedOnScore(Paint paint, int score)
    {
        if (score==100) paint.setColor(Color.rgb(255, 232, 0)); else
        if ((score<100) && (score>=90)) paint.setColor(Color.rgb(0, 255, 0)); else
        if ((score<90) && (score>=80)) paint.setColor(Color.rgb(128, 255, 0)); else
        if ((score<80) && (score>=70)) paint.setColor(Color.rgb(255, 255, 0)); else
        if ((score<70) && (score>=60)) paint.setColor(Color.rgb(255, 168, 0)); else
        if ((score<60) && (score>=-998)) paint.setColor(Color.rgb(255, 0, 0)); else
        if (score==-999) paint.setColor(Color.LTGRAY);
    }

    /**
     * Same bands as the Paint version, but any score outside them, including -999, returns light
     * grey.
     */
    public int setColorBasedOnScore(int score)
    {
        int Colour=Color.LTGRAY;

        if (score==100) Colour=Color.rgb(255, 232, 0); else
            if ((score<100) && (score>=90)) Colour=Color.rgb(0, 255, 0); else
                if ((score<90) && (score>=80)) Colour=Color.rgb(128, 255, 0); else
                    if ((score<80) && (score>=70)) Colour=Color.rgb(255, 255, 0); else
                        if ((score<70) && (score>=60)) Colour=Color.rgb(255, 168, 0); else
                            if ((score<60) && (score>=-998)) Colour=Color.rgb(255, 0, 0);

        return Colour;
    }

    /**
     * Expects hue in degrees (0 to 360) and saturation and value in percent (0 to 100), and
     * returns "#rrggbb". The hue is split into six sectors of 60 degrees. For example, (120, 100,
     * 100) gives sector 2 with f = 0, so r = 0, g = 1, b = 0, and the result is "#00ff00".
     */
    public static String hsvToRgb(float h, float s, float v)
    {
        float b,g,r;

        h=h/360f;
        s=s/100f;
        v=v/100f;

        if (s==0.0f)
        {
            r=b=g=v*255f;
        }
        else
        {
            float f, p, q, t;
            int i;
            h=h*6.0f;
            // A hue of exactly 360 would land in a seventh sector, so it is folded back to 0
            // (red).
            if (h==6.0f) h=0.0f;
            i=(int)Math.floor(h);
            f=h-i;
            p=v*(1.0f-s);
            q=v*(1.0f-(s*f));
            t=v*(1.0f-(s*(1.0f-f)));
            switch (i)
            {
                case 0:
                    r=v;
                    g=t;
                    b=p;
                    break;

                case 1:
                    r=q;
                    g=v;
                    b=p;
                    break;

                case 2:
                    r=p;
                    g=v;
                    b=t;
                    break;

                case 3:
                    r=p;
                    g=q;
                    b=v;
                    break;

                case 4:
                    r=t;
                    g=p;
                    b=v;
                    break;

                default:
                    r=v;
                    g=p;
                    b=q;
                    break;
            }

            r=r*255;
            g=g*255;
            b=b*255;
        }

        // Channels are truncated, not rounded: 0.5 × 255 = 127.5 becomes 127, written as "7f".
        // Single hex digits get a leading zero so each channel is two characters.
        String rHex = Integer.toHexString((int)r);
        String gHex = Integer.toHexString((int)g);
        String bHex = Integer.toHexString((int)b);

        if (rHex.length()==1) rHex = "0"+rHex;
        if (gHex.length()==1) gHex = "0"+gHex;
        if (bHex.length()==1) bHex = "0"+bHex;

        return "#"+rHex+gHex+bHex;
    }

    /**
     * Converts 0 to 255 RGB to Lab with a D50 reference white and writes L, a and b into lab[0] to
     * lab[2], so the caller must pass an array of at least three elements. L is scaled from 0 to
     * 100 up to 0 to 255. Adding 0.5 before truncating rounds positive values, but moves negative
     * a and b values toward zero.
     */
    public void rgb2lab(int R, int G, int B, int lab[])
    {
        float r,g,b,X,Y,Z,fx,fy,fz,xr,yr,zr;
        final float Xr = 0.964221f;  // reference white D50
        final float Yr = 1.0f;
        final float Zr = 0.825211f;
        final float epsilon = 0.008856452f;     // actual CIE standard
        final float kappa   = 903.2963f;        // actual CIE standard

        //--------- RGB to XYZ
        r = (float) R / 255;
        g = (float)G / 255;
        b = (float)B / 255;

        // Removes the sRGB transfer curve: small values are divided by 12.92, larger ones raised
        // to the power 2.4.
        if (r <= 0.04045)
            r = r / 12.92f;
        else
            r = (float) Math.pow((r + 0.055) / 1.055, 2.4);

        if (g <= 0.04045)
            g = g / 12.92f;
        else
            g = (float)Math.pow((g + 0.055) / 1.055, 2.4);

        if (b <= 0.04045)
            b = b / 12.92f;
        else
            b = (float)Math.pow((b + 0.055) / 1.055, 2.4);

        //--------- XYZ to Lab --------------//
        X = r * 0.436052025f + g * 0.385081593f + b * 0.143087414f;
        Y = r * 0.222491598f + g * 0.716886060f + b * 0.060621486f;
        Z = r * 0.013929122f + g * 0.097097002f + b * 0.714185470f;

        xr = X / Xr;
        yr = Y / Yr;
        zr = Z / Zr;

        // Cube root above epsilon and a linear segment below it, so values near black stay finite
        // and continuous.
        if (xr > epsilon)
            fx = (float)Math.pow(xr, 1.0/3.0);
        else
            fx = (float)((kappa * xr + 16.0)/116.0);

        if (yr > epsilon)
            fy = (float)Math.pow(yr, 1.0/3.0);
        else
            fy = (float)((kappa * yr + 16.0)/116.0);

        if (zr > epsilon)
            fz = (float)Math.pow(zr, 1.0/3.0);
        else
            fz = (float)((kappa * zr + 16.0)/116.0);

        lab[0] = (int) ((116.0f*fy-16.0f)*2.55 + .5);
        lab[1] = (int) (500.0f*(fx-fy) + .5);
        lab[2] = (int)(200.0f*(fy-fz) + .5);
    }

    /**
     * Joins each list with "@" before and after every item, then compares the strings. Only
     * list1's length is walked, so a shorter list2 throws IndexOutOfBoundsException, and extra
     * items in a longer list2 are not compared.
     */
    public Boolean compareStringArrayLists(ArrayList<String> list1, ArrayList<String> list2)
    {
        String s1 = "@";
        String s2 = "@";

        for (int i = 0; i < list1.size(); i++) {
            s1=s1+list1.get(i)+"@";
            s2=s2+list2.get(i)+"@";
        }

        return s1.equals(s2);
    }

    /**
     * Swaps each later item into position start, recurses, then swaps back, so the list returns to
     * its original order. When start is the last index, the current order is recorded as toString
     * text such as "[+3, *2, -4]". n items give n! entries, with repeats when terms repeat; an
     * empty list records nothing.
     */
    public void permuteGroup(ArrayList<String> group, int start)
    {
        for (int i=start;i<group.size();i++)
        {
            Collections.swap(group, i, start);
            permuteGroup(group, start + 1);
            Collections.swap(group, start, i);
        }

        if (start==group.size()-1)
        {
            groupPermutations.add(group.toString().trim());
        }
    }

    /**
     * Compares the player's groups with the generated answers and sets markedWrong on each group
     * that matches none. One answer string is built per solutionGroup. Then, for each group number
     * below numgroups, the group's terms are collected and every ordering is compared with the
     * remaining answers; a match consumes that answer, and no match marks the group's cells. The
     * loops run to gridsize inclusive and rely on the extra row and column from fillGrid2. Group
     * numbers with no cells are skipped.
     */
    public void markInvalidGroups(Boolean showResult) {

        Log.v("ADDLED", "grid groups at start of markInvalidGroups");
        String gridGroups;
        for (int y = 0; y <= gridsize; y++) {
            gridGroups = "";
            for (int x = 0; x <= gridsize; x++) {
                if (grid[x][y].valid) {
                    gridGroups = gridGroups + grid[x][y].group + " ";
                }
            }
            Log.v("ADDLED", gridGroups);
        }

        Log.v("ADDLED", "grid solutionGroups at start of markInvalidGroups");
        for (int x = 0; x <= gridsize; x++) {
            gridGroups = "";
            for (int y = 0; y <= gridsize; y++) {
                if (grid[y][x].valid) {
                    gridGroups = gridGroups + grid[y][x].solutionGroup + " ";
                }
            }
            Log.v("ADDLED", gridGroups);
        }


        Log.v("ADDLED", "markInvalidGroups 1");
        // build one answer string per solution group
        answers.clear();
        for (int findAnswerGloop = 0; findAnswerGloop < numgroups; findAnswerGloop++) {
            String gridEntry = "";
            String answer = "";
            for (int x = 0; x <= gridsize; x++) {
                for (int y = 0; y <= gridsize; y++) {
                    if (grid[y][x].solutionGroup == findAnswerGloop) {
                        gridEntry = "";
                        if (grid[y][x].divided) {
                            gridEntry = "/";
                        }
                        if (grid[y][x].multiplied) {
                            gridEntry = "*";
                        }
                        if (grid[y][x].value > 0) {
                            gridEntry = gridEntry + "+";
                        }

                        gridEntry = gridEntry + String.valueOf(grid[y][x].value);
                        answer = answer + gridEntry + " ";
                    }
                }
            }

            answers.add(answer.trim());
        }


        Log.v("ADDLED", "answers = " + answers);

        // Old marks are cleared first, so only groups that fail this run stay marked.
        for (int x = 0; x <= gridsize; x++) {
            for (int y = 0; y <= gridsize; y++) {
                grid[y][x].markedWrong = false;
            }
        }

        Log.v("ADDLED", "markInvalidGroups 2");


        for (int gloop = 0; gloop < numgroups; gloop++) {

            Log.v("ADDLED", "markInvalidGroups 3 - gloop=" + gloop + " numgroups=" + numgroups + " gridsize=" + gridsize);

            groupContents.clear();

            // get the group in the grid into a smaller list that we can then delete stuff from
            for (int x = 0; x <= gridsize; x++) {
                for (int y = 0; y <= gridsize; y++) {
                    if (grid[y][x].group == gloop) {
                        String gridEntry = "";
                        if (grid[y][x].divided) {
                            gridEntry = "/";
                        }
                        if (grid[y][x].multiplied) {
                            gridEntry = "*";
                        }
                        if (grid[y][x].value > 0) {
                            gridEntry = gridEntry + "+";
                        }
                        gridEntry = gridEntry + String.valueOf(grid[y][x].value);
                        groupContents.add(gridEntry);
                    }
                }
            }

            Log.v("ADDLED", "markInvalidGroups 4 - groupContents=" + groupContents);


            // remove the base zero from the group
            do {
                int zeroPosition1 = groupContents.indexOf("0");

                if (zeroPosition1 != -1) {
                    groupContents.remove(groupContents.indexOf("0"));
                }

            } while (groupContents.indexOf("0") != -1);


            Log.v("ADDLED", "markInvalidGroups 5 - groupContents=" + groupContents);

            // A permutation such as "[+5, *-2, +9]" loses its brackets and commas to become "+5
            // *-2 +9", the same form as an answer.
            if (groupContents.size() != 0) {
                // generate permutations of group that we then need to find in the list of answers
                groupPermutations.clear();
                permuteGroup(groupContents, 0);
                Log.v("ADDLED", "Permutations of group = " + groupPermutations + " size = " + groupPermutations.size());

                Boolean permutationFound = false;
                int foundAnswerIndex = -1;
                for (int findPermutationInAnswersLoop = 0; findPermutationInAnswersLoop < groupPermutations.size(); findPermutationInAnswersLoop++) {
                    String permutationTestString = groupPermutations.get(findPermutationInAnswersLoop);
                    permutationTestString = permutationTestString
                            .replace("[", "")
                            .replace("]", "")
                            .replace(",", "");

                    for (int findAnswerInPermutationsLoop = 0; findAnswerInPermutationsLoop < answers.size(); findAnswerInPermutationsLoop++) {
                        if (permutationTestString.equals(answers.get(findAnswerInPermutationsLoop))) {
                            Log.v("ADDLED", "Permutation " + permutationTestString + " found in answers " + answers + " at index " + findAnswerInPermutationsLoop);
                            permutationFound = true;
                            foundAnswerIndex = findAnswerInPermutationsLoop;
                            // Setting the index to the list size ends only the inner loop. Later
                            // permutations keep being tested, so foundAnswerIndex ends as the last
                            // match found.
                            findAnswerInPermutationsLoop = answers.size();
                        }
                    }
                }
                if (permutationFound) {
                    // Removing the matched answer stops a second group with the same terms from
                    // claiming it.
                    answers.remove(foundAnswerIndex);
                } else {

                    // group was not found as a permutation in the answers list so mark it as invalid
                    for (int x = 0; x <= gridsize; x++) {
                        for (int y = 0; y <= gridsize; y++) {
                            if (grid[y][x].group == gloop) {
                                grid[y][x].markedWrong = true;
                            }
                        }
                    }
                }
            }
        }

        // Hint buttons pass false and redraw themselves after narrowing the marks; the cheat
        // dialog's Show passes true.
        if (showResult) {
            showGrid();
        }

    } // end markInvalidGroups

    static String postfixToInfix(String postfix) {
        class Expression {
            static final String ops = "-+/*^";
            int prec = 3;
            String ex;
            String op;

            Expression(String e) {
                ex = e;
            }

            Expression(String e1, String e2, String o) {
                ex = String.format("%s %s %s", e1, o, e2);
                op = o;
                prec = "-+/*^".indexOf(o) / 2;
            }

            @Override
            public String toString() {
                return ex;
            }
        }

        final String ops = "-+/*^";
        Stack<Expression> st = new Stack<>();

        for (String token : postfix.split("\\s+")) {
            char c = token.charAt(0);
            int idx = ops.indexOf(c);

            if (idx != -1 && token.length() == 1) {
                Expression r = st.pop();
                Expression l = st.pop();

                int opPrec = idx / 2;
                if (l.prec < opPrec || (l.prec == opPrec && c == '^')) {
                    l.ex = '(' + l.ex + ')';
                }
                if (r.prec < opPrec || (r.prec == opPrec && c != '^')) {
                    r.ex = '(' + r.ex + ')';
                }

                st.push(new Expression(l.ex, r.ex, token));
            } else {
                st.push(new Expression(token));
            }
        }

        return st.peek().ex;
    }

    /**
     * exp4j parses strings such as "+6/-2", including the unary signs the term format produces,
     * and applies normal precedence, so "+3+7/+2" is 6.5. Any parse or evaluation exception
     * returns -666, which cannot be told apart from an expression that really equals -666.
     */
    public double evaluateSum(String sumString) {
        double result;
        if (sumString.equals("")) {
            // an empty sum evaluates to zero
            result = 0;
        } else {
            try {
                Expression e = new ExpressionBuilder(sumString).build();
                result = e.evaluate();
            } catch (Exception e) {
                // the sum expression is invalid
                result = -666;
            }
        }
        return result;
    }

    /**
     * Clears any in-progress selection, wires the hint buttons, shows the coin total and opens the
     * hint dialog. Both paid hints run markInvalidGroups without drawing, then count the marked
     * cells. Player groups always have exactly numberspertarget cells, so 6 marked cells with 3
     * per target means 2 bad groups.
     */
    public void showHintDialog() {
        //pre step:  clear any selections
        for (int displayOuterLoop = 0; displayOuterLoop <= gridsize; displayOuterLoop++) {
            for (int displayInnerLoop = 0; displayInnerLoop <= gridsize; displayInnerLoop++) {
                if (grid[displayInnerLoop][displayOuterLoop].selected) {
                    grid[displayInnerLoop][displayOuterLoop].selected = false;
                    grid[displayInnerLoop][displayOuterLoop].color = getResources().getColor(R.color.customGameGridCellBackgroundColor);
                }
            }
        }
        selections.clear();
        selectionsCoordinates.clear();
        sum = "";

        Log.v("ADDLED", "availiableGroupNumbers at start of showHintDialog = " + availableGroupNumbers);


        // hint costing 1 coin: mark only the first invalid group found in the grid
        Button hintButton1 = hintDialog.findViewById(R.id.hintButton1);
        hintButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHapticFeedback();
                // check there are enough coins
                if (coinTotal < 1) {
                    AlertDialog.Builder dlgAlert1 = new AlertDialog.Builder(mainContext);
                    dlgAlert1.setCancelable(false);
                    dlgAlert1.setMessage("You do not have enough coins.");
                    dlgAlert1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert1 = dlgAlert1.create();
                    alert1.show();
                    return;
                }

                // mark the groups that do not match any of the answers
                Boolean show = false;
                Log.v("ADDLED", "before calling markInvalidGroups");
                markInvalidGroups(show);
                Log.v("ADDLED", "after calling markInvalidGroups");

                // count the cells marked wrong after running markInvalidGroups
                int numBadGroups = 0;
                for (int displayOuterLoop = 0; displayOuterLoop <= gridsize; displayOuterLoop++) {
                    for (int displayInnerLoop = 0; displayInnerLoop <= gridsize; displayInnerLoop++) {
                        if (grid[displayInnerLoop][displayOuterLoop].markedWrong) {
                            numBadGroups++;
                        }
                    }
                }

                // turn the count of wrong cells into a count of groups
                numBadGroups = numBadGroups / numberspertarget;
                if (numBadGroups == 0) {
                    //display dialog saying no bad groups found
                    AlertDialog.Builder dlgAlert1 = new AlertDialog.Builder(mainContext);
                    dlgAlert1.setCancelable(false);
                    dlgAlert1.setMessage("No invalid groups found.");
                    // The coin is spent even when no invalid group is found. This branch does not
                    // save, so the new total is stored at the next SaveSettings.
                    coinTotal = coinTotal - 1;


                    dlgAlert1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert1 = dlgAlert1.create();
                    alert1.show();
                    TextView hintCoinTotalTextView = hintDialog.findViewById(R.id.hintCoinTotalTextView);
                    hintCoinTotalTextView.setText("You currently have " + String.valueOf(coinTotal) + " total coins to spend on hints.  You earn 1 coin per level you solve or 2 coins for a perfect level.");
                } else {
                    hintDialog.hide();
                    showGrid();
                    displayDialog("gridDialog");
                    coinTotal = coinTotal - 1;
                    SaveSettings();

                    ArrayList<String> invalidGroupNumbers = new ArrayList<>();

                    for (int displayOuterLoop = 0; displayOuterLoop <= gridsize; displayOuterLoop++) {
                        for (int displayInnerLoop = 0; displayInnerLoop <= gridsize; displayInnerLoop++) {
                            if (grid[displayInnerLoop][displayOuterLoop].markedWrong) {
                                invalidGroupNumbers.add(String.valueOf(grid[displayInnerLoop][displayOuterLoop].group));
                            }
                        }
                    }

                    // The bad cells were collected row by row from the top left, so the group
                    // chosen is the one that owns the first bad cell in that order. The list
                    // cannot be empty here, because numBadGroups was above zero.
                    int groupToRemove = Integer.parseInt(invalidGroupNumbers.get(0));
                    Log.v("ADDLED", "group to remove number is  " + groupToRemove);

                    // keep only the chosen group marked wrong
                    for (int displayOuterLoop = 0; displayOuterLoop <= gridsize; displayOuterLoop++) {
                        for (int displayInnerLoop = 0; displayInnerLoop <= gridsize; displayInnerLoop++) {
                            if (grid[displayInnerLoop][displayOuterLoop].group == groupToRemove) {
                                grid[displayInnerLoop][displayOuterLoop].markedWrong = true;
                                grid[displayInnerLoop][displayOuterLoop].selected = false;
                            } else {
                                grid[displayInnerLoop][displayOuterLoop].markedWrong = false;
                            }
                        }
                    }
                    showGrid();
                    displayDialog("gridDialog");
                }

                Log.v("ADDLED", "availiableGroupNumbers after removing 1 invalid group = " + availableGroupNumbers);


            }
        });


        // the solver and level picker
        Button hintButton2 = hintDialog.findViewById(R.id.hintButton2);
        // Opens the level picker and solver screen; it costs no coins.
        hintButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHapticFeedback();
                showCheatDialog();
            }
        });


        // hint costing 5 coins: mark every invalid group in the grid
        Button hintButton3 = hintDialog.findViewById(R.id.hintButton3);
        hintButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHapticFeedback();
                // check there are enough coins
                if (coinTotal < 5) {
                    AlertDialog.Builder dlgAlert1 = new AlertDialog.Builder(mainContext);
                    dlgAlert1.setCancelable(false);
                    dlgAlert1.setMessage("You do not have enough coins.");
                    dlgAlert1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert1 = dlgAlert1.create();
                    alert1.show();
                    return;
                }

                // mark the groups that do not match any of the answers
                Boolean show = false;
                Log.v("ADDLED", "before calling markInvalidGroups");
                markInvalidGroups(show);
                Log.v("ADDLED", "after calling markInvalidGroups");

                // count the cells marked wrong after running markInvalidGroups
                int numBadGroups = 0;
                for (int displayOuterLoop = 0; displayOuterLoop <= gridsize; displayOuterLoop++) {
                    for (int displayInnerLoop = 0; displayInnerLoop <= gridsize; displayInnerLoop++) {
                        if (grid[displayInnerLoop][displayOuterLoop].markedWrong) {
                            numBadGroups++;
                        }
                    }
                }

                // turn the count of wrong cells into a count of groups
                numBadGroups = numBadGroups / numberspertarget;
                if (numBadGroups == 0) {
                    //display dialog saying no bad groups found
                    AlertDialog.Builder dlgAlert1 = new AlertDialog.Builder(mainContext);
                    dlgAlert1.setCancelable(false);
                    dlgAlert1.setMessage("No invalid groups found.");
                    coinTotal = coinTotal - 5;


                    dlgAlert1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert1 = dlgAlert1.create();
                    alert1.show();
                    TextView hintCoinTotalTextView = hintDialog.findViewById(R.id.hintCoinTotalTextView);
                    hintCoinTotalTextView.setText("You currently have " + String.valueOf(coinTotal) + " total coins to spend on hints.  You earn 1 coin per level you solve or 2 coins for a perfect level.");
                } else {
                    // Unlike the one-coin hint, every group that matches no answer stays marked.
                    hintDialog.hide();
                    showGrid();
                    displayDialog("gridDialog");
                    coinTotal = coinTotal - 5;
                    SaveSettings();


                }

            }
        });


        //go back to the game grid
        Button cancelHintButton = (Button) hintDialog.findViewById(R.id.cancelButton);
        cancelHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHapticFeedback();
                showGrid();
                displayDialog("gridDialog");
            }
        });

        hintDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showGrid();
                displayDialog("gridDialog");
            }
        });

        TextView hintCoinTotalTextView = hintDialog.findViewById(R.id.hintCoinTotalTextView);
        hintCoinTotalTextView.setText("You currently have " + String.valueOf(coinTotal) + " total coins to spend on hints.  You earn 1 coin per level you solve or 2 coins for a perfect level.");
        displayDialog("hintDialog");
    }

    /**
     * Wires the solver, show-marks, start-level and close buttons, lists the generated formulas
     * and fills the level spinners. The major spinner lists "1" to "50", so position 0 maps back
     * to majorLevel 0, matching the +1 used on screen. The minor spinner lists 0 to 9 directly.
     */
    private void showCheatDialog() {

        Button solveButton = cheatDialog.findViewById(R.id.solveButton);
        // Runs GridSolverTask. Its onPreExecute opens the solver dialog and onPostExecute returns
        // to the grid.
        solveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.hide();
                solverRunning = true;
                stopSolver = false;
                GridSolverTask gridSolverTask = new GridSolverTask();
                gridSolverTask.execute();
            }
        });


        Button showButton = cheatDialog.findViewById(R.id.showButton);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Draws every group that matches no answer, without spending coins.
                Boolean show = true;
                markInvalidGroups(show);
                displayDialog("gridDialog");
            }
        });


        TextView solutionTextView = (TextView) cheatDialog.findViewById(R.id.solutionTextView);
        solutionTextView.setText(String.valueOf(formulas.size()) + " answers for current grid;\n");
        for (int displayloop = 0; displayloop < formulas.size(); displayloop++) {
            solutionTextView.append(formulas.get(displayloop) + "\n");
        }

        final Spinner majorLevelSpinner = (Spinner) cheatDialog.findViewById(R.id.majorLevelSpinner);
        majorLevelSpinner.setSelection(Integer.MIN_VALUE);
        List<String> majorLevelList = new ArrayList<String>();
        for (int loop = 1; loop <= largestMajorLevel; loop++) {
            majorLevelList.add(String.valueOf(loop));
        }

        ArrayAdapter<String> majorLevelStringArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, majorLevelList);
        majorLevelStringArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        majorLevelSpinner.setAdapter(majorLevelStringArrayAdapter);


        final Spinner minorLevelSpinner = (Spinner) cheatDialog.findViewById(R.id.minorLevelSpinner);
        minorLevelSpinner.setSelection(Integer.MIN_VALUE);
        List<String> minorLevelList = new ArrayList<String>();
        for (int loop = 0; loop < minorLevels; loop++) {
            minorLevelList.add(String.valueOf(loop));
        }

        ArrayAdapter<String> minorLevelStringArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, minorLevelList);
        minorLevelStringArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        minorLevelSpinner.setAdapter(minorLevelStringArrayAdapter);
        minorLevelSpinner.setSelection(minorLevel);
        majorLevelSpinner.setSelection(majorLevel);

        Button cheatStartButton = (Button) cheatDialog.findViewById(R.id.startButton);
        cheatStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen level is built without changing redoingLevel or the saved position.
                cheatDialog.dismiss();
                majorLevel = majorLevelSpinner.getSelectedItemPosition();
                minorLevel = minorLevelSpinner.getSelectedItemPosition();
                gamewon = false;
                selections.clear();
                selectionsCoordinates.clear();
                score = 100;
                fillGrid();
                displayDialog("gridDialog");
            }
        });


        Button closeCheatImageButton = (Button) cheatDialog.findViewById(R.id.closeButton);
        closeCheatImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cheatDialog.dismiss();
                showGrid();
                displayDialog("gridDialog");
            }
        });

        displayDialog("cheatDialog");
    }

    /**
     * The Stop button only sets the flag that the running solver checks on each recursive call.
     */
    private void setupSolveStatsDialog() {
        // let the user stop a running solver
        Button stopSolverButton = solverDialog.findViewById(R.id.stopButton);
        stopSolverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSolver = true;
            }
        });

    }

    /**
     * The tolerance applies on both sides of the nearest whole number. 3.000001 and 2.999999
     * both give a difference of 0.000001 and count as whole.
     */
    public boolean isDoubleInt(double d) {
        double difference = Math.abs(d - Math.round(d));
        return difference < 0.00001;
    }

    /**
     * Holds the settings of the current level. setLevelParameters fills them in from majorLevel, and
     * every case assigns every level field, so nothing carries over from the previous level when
     * majorLevel is in range.
     *
     * majorLevel is zero-based: majorLevel 0 selects case 1 and majorLevel 49 selects case 50. Any
     * other value matches no case, so every level field keeps what it held before. On a first call
     * that leaves numberspertarget at 0, and the closing division throws ArithmeticException. The
     * closing step derives gridsquaresforgame from gridsize and numberspertarget, so it must stay
     * after the switch.
     */
    public void setLevelParameters() {
        // The major level determines the grid size, the square range, the target range and the allowed functions.
        // The target number is picked at random between mintarget and maxtarget inclusive.
        switch (majorLevel + 1) {

            case 1:
                mintarget = 10;
                maxtarget = 10;
                targetnumber = mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 2;
                gridsize = 2;
                useNegative = false;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            // nextInt(6) gives 0 to 5, so the target is 10 to 15 inclusive; gridsize grows from 3
            // to 6 over the next levels.
            case 2:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 3;
                useNegative = false;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            case 3:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 4;
                useNegative = false;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            case 4:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 5;
                useNegative = false;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            case 5:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 6;
                useNegative = false;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            // Negative terms start here, again from a 3 by 3 grid.
            case 6:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 3;
                useNegative = true;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            case 7:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 4;
                useNegative = true;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            case 8:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 5;
                useNegative = true;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            case 9:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                numberspertarget = 3;
                minsquare = 1;
                maxsquare = 10;
                gridsize = 6;
                useNegative = true;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            case 10:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                numberspertarget = 3;
                minsquare = 1;
                maxsquare = 10;
                gridsize = 7;
                useNegative = true;
                useDivision = false;
                useMuliplication = false;
                useRomanNumerals = false;
                break;

            // Multiplication arrives with targets of 15 to 20; the next cases raise the range to
            // 20 to 25.
            case 11:
                mintarget = 15;
                maxtarget = 20;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                numberspertarget = 3;
                minsquare = 1;
                maxsquare = 10;
                gridsize = 3;
                useNegative = false;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 12:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 4;
                useNegative = false;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 13:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 5;
                useNegative = false;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 14:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 6;
                useNegative = false;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 15:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 7;
                useNegative = false;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            // Four terms per target, and division joins multiplication.
            case 16:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 4;
                useNegative = false;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 17:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 5;
                useNegative = false;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 18:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 6;
                useNegative = false;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 19:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 7;
                useNegative = false;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 20:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 8;
                useNegative = false;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            // Negatives and multiplication without division, still four terms per target.
            case 21:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 4;
                useNegative = true;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 22:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 5;
                useNegative = true;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 23:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 6;
                useNegative = true;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 24:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 7;
                useNegative = true;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 25:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 8;
                useNegative = true;
                useDivision = false;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            // All three operations together, with grids of 6 up to 10.
            case 26:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 6;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 27:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 7;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 28:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 8;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 29:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 9;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 30:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 4;
                gridsize = 10;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            // Targets 30 to 50, and plain terms up to 19 because maxsquare is exclusive.
            case 31:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 6;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 32:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 7;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 33:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 8;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 34:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 9;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            case 35:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 10;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

            // Roman numeral display starts here on a 10 by 10 grid.
            case 36:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 10;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 37:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 10;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 38:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 10;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 39:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 10;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 40:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 20;
                numberspertarget = 4;
                gridsize = 10;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            // Five terms per target, with plain terms from 10 to 29. A 10 by 10 grid gives 100 / 5
            // = 20 groups.
            case 41:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 10;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 42:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 11;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 43:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 12;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 44:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 13;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 45:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 14;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            // gridsize goes from 14 straight to 16. showGrid labels levels from 46 on as "Tablet
            // Level".
            case 46:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 16;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 47:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 17;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 48:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 18;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 49:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 19;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

            case 50:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                gridsize = 20;
                useNegative = true;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = true;
                break;

        }

        // Largest multiple of numberspertarget that fits in the grid
        gridsquaresforgame = gridsize * gridsize / numberspertarget * numberspertarget;
    }

    /**
     * Builds the level's puzzle on the calling thread; fillGrid runs it in FillGridTask's
     * background step. It resets replay and sizing state, reads the level table, creates fresh
     * cells and marks the first gridsquaresforgame cells valid. It then repeatedly generates one
     * random formula per group and scatters its terms into free valid cells, until the grid meets
     * the operator-count rule. It ends by recording the first replay snapshot and restarting the
     * level timer.
     */
    public void fillGrid2()
    {

        // The seed depends on the pack and on the sum majorLevel + minorLevel, so replaying a
        // level rebuilds the same grid as long as the draws happen in the same order. Levels with
        // the same sum, such as 1 and 2 against 2 and 1, start from the same seed even though
        // their tables differ.
        this.randomseed = this.levelPack + 1972;
        r.setSeed(this.randomseed + this.majorLevel + this.minorLevel);// set to be same at same level

        replayGridList.clear();
        replayNoteList.clear();

        // New sizes are measured at the first showGrid of the level, since gridsize may have
        // changed.
        autoSizedGridNumbers = false;
        autoSizedGridText = false;

        noteNumber = 1;

        gamewon = false;
        Log.v("ADDLED", "Filling grid majorLevel=" + String.valueOf(majorLevel));

        Boolean allInts;
        Boolean gridOk;

        int flushed;
        int randx, randy, i, j;

        int randomIndex;

        Boolean formulaFound;

        setLevelParameters(); // read properties to set levels

        formulas.clear();

        int threshold; // threshold is how hard we will try to make a grid

        // This width-based size serves only for the text measurement that follows; showGrid refits
        // it to the real grid area.
        gridsquaresize = (Globals.screenWidth / (gridsize+1)); // autoSizeNumbers wants a square to size for
        autoSizeNumbers(gridPaint);

        sum = "";
        numgroups = gridsize * gridsize / numberspertarget;


        groupcolors = new int[numgroups]; // holds Colors interspersed around color wheel

        // Hues are spaced evenly from 120 degrees and wrap past 360. For numgroups 3 the hues are
        // 120, 240 and 360, and hsvToRgb maps 360 to red.
        if (lighterGridColors)
        {
            for (i = 0; i < numgroups; i++) {
                float huedegrees = ((float) i / (float) numgroups) * 360.0f + 120.0f;
                if (huedegrees > 360) {
                    huedegrees -= 360;
                }
                groupcolors[i] = Color.parseColor(hsvToRgb(huedegrees, 50.0f, 100.0f));
            }
        }

        if (!lighterGridColors)
        {
            for (i = 0; i < numgroups; i++) {
                float huedegrees = ((float) i / (float) numgroups) * 360.0f + 120.0f;
                if (huedegrees > 360) {
                    huedegrees -= 360;
                }
                groupcolors[i] = Color.parseColor(hsvToRgb(huedegrees, 100.0f, 100.0f));
            }
        }

        // Numbers start in order, so the first group the player forms gets 0 and groupcolors[0].
        availableGroupNumbers.clear();
        for (i=0; i < numgroups; i++)
        {
             availableGroupNumbers.add(String.valueOf(i));
        }

        Log.v("ADDLED", "Size of availableGroupNumbers list is " + String.valueOf(availableGroupNumbers.size()));
        for (i=0; i < numgroups; i++)
        {
            Log.v("ADDLED", "availableGroupNumbers " + String.valueOf(i) + " = " + availableGroupNumbers.get(i));
        }

        // Cells are created for indexes 0 to gridsize inclusive. The extra row and column stay
        // invalid with group -1, which lets markInvalidGroups and showHintDialog loop to gridsize
        // without reading null.
        for (i = 0;i <= gridsize;i++)  {
            for (j = 0;j <= gridsize;j++)  {
                grid[j][i] = new gridCell();
                grid[j][i].value = 0;
                grid[j][i].group = -1;
                grid[j][i].solutionGroup = -1;
                grid[j][i].valid = false;
                grid[j][i].selected = false;
                grid[j][i].multiplied = false;
                grid[j][i].divided = false;
                grid[j][i].romanNumerals = false;
                grid[j][i].color = getResources().getColor(R.color.customGameGridCellBackgroundColor);
                grid[j][i].markedWrong = false;
            }
        }


        gridsquaresforgame = ((gridsize * gridsize) / numberspertarget) * numberspertarget;
        Log.v("ADDLED", "gridsquaresforgame=" + String.valueOf(gridsquaresforgame));

        flushed = 0;

        // Cells are made valid in row-major order until gridsquaresforgame is reached, so the
        // leftover cells sit at the end of the bottom row. For gridsize 4 with 3 per target, only
        // cell (3, 3) stays out.
        for (i = 0; i < gridsize; i++)  {
            for (j = 0;j < gridsize;j++)  {
                if (flushed < gridsquaresforgame)
                {
                    grid[j][i].valid = true;
                }
                flushed += 1;
            }
        }

        gridOk = false;

        // The first attempt demands gridsize cells of each enabled kind. Each failed attempt
        // lowers the demand by one, down to a floor of 2.
        threshold = gridsize;

        // keep making grids until enough cells use the operators enabled for this level

        while(!gridOk) {

            // Each attempt adds numgroups formulas, so a retry finds the list full and starts it
            // over.
            if (formulas.size() == numgroups) {
                Log.v("ADDLED", "Fomulas full!  Clearing them.");
                formulas.clear();
            }


            // list of free cell coordinates as "x y"
            ArrayList<String> array = new ArrayList<>();
            // Free cells are listed in the same row-major order and count as the valid marking, so
            // each valid cell appears exactly once. flushed is reused here as the row index.
            i = 0;
            for (flushed = 0; flushed < gridsize; flushed++) {
                for (j = 0; j < gridsize; j++) {
                    if (i < gridsquaresforgame) {
                        array.add(String.valueOf(j) + " " + String.valueOf(flushed));
                        i++;
                    }
                }
            }

            for (i = 0; i < gridsquaresforgame; i++) {
                Log.v("ADDLED", "ArrayList[" + String.valueOf(i) + "]=" + array.get(i));
            }

            // Holds one candidate formula of numberspertarget terms.
            gridCell temp[] = new gridCell[numberspertarget];

            // Formula index written into solutionGroup; it runs from 0 to numgroups - 1 within one
            // attempt.
            int solutionNumber = 0;

            do // one pass for each group of numbers that makes the target
            {

                formulaFound = false;

                do {

                    // Each term starts as a plain value from minsquare to maxsquare - 1, negated
                    // half the time when negatives are on.
                    for (i = 0; i < numberspertarget; i++) {
                        temp[i] = new gridCell();

                        temp[i].multiplied = false;
                        temp[i].divided = false;
                        temp[i].romanNumerals = false;

                        temp[i].value = minsquare + r.nextInt(maxsquare - minsquare);
                        if (useNegative) {
                            if (r.nextInt(2) == 0) {
                                temp[i].value = -temp[i].value;
                            }
                        }

                        if (i > 0) // the first number is never multiplied or divided
                        {
                            // A multiplied term gets a fresh value from 2 to 6 that replaces the
                            // one just drawn, with its own chance of being negated.
                            if (useMuliplication) {
                                if (r.nextInt(2) == 0) {
                                    temp[i].multiplied = true;
                                    temp[i].value = 2 + r.nextInt(5); // only allow numbers 2-6 to be multiplied
                                    if (useNegative) {
                                        if (r.nextInt(2) == 0) {
                                            temp[i].value = -temp[i].value;
                                        }
                                    }
                                }
                            }

                            // doesn't make sense to multiply and divide in same calculation

                            if (!temp[i].multiplied) {
                                // Division is tried only for terms not already made multiplied, so
                                // a term never carries both flags. Its value is 2 to 5.
                                if (useDivision) {
                                    if (r.nextInt(2) == 0) {
                                        temp[i].divided = true;
                                        temp[i].value = 2 + r.nextInt(4); // only allow numbers 2-5 to be divided
                                        if (useNegative) {
                                            if (r.nextInt(2) == 0) {
                                                temp[i].value = -temp[i].value;
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        // Roman display is chosen per term, the first included, and does not
                        // change the formula.
                        if (useRomanNumerals) {
                            if (r.nextInt(2) == 0) {
                                temp[i].romanNumerals = true;
                            }
                        }
                    }

                    //evaluate sum

                    String formula = "";
                    // Each prefix of the formula is evaluated as it grows. A prefix with a
                    // fractional value, such as "+7/+2" = 3.5, rejects the candidate, even if
                    // later terms would bring the total back to a whole number.
                    allInts = true;

                    // every partial result must be a whole number
                    for (i = 0; i < numberspertarget; i++) {


                        if (temp[i].divided) {
                            formula = formula + "/";
                        }

                        if (temp[i].multiplied) {
                            formula = formula + "*";
                        }

                        if (temp[i].value > 0) {
                            formula = formula + "+";
                        }


                        formula = formula + temp[i].value;

                        if (!isDoubleInt(evaluateSum(formula))) {
                            allInts = false;
                        }
                    }

                    double result = evaluateSum(formula);
                    // The full formula must equal the target exactly. The surrounding loop keeps
                    // drawing fresh terms until one formula does.
                    if ((result == targetnumber) && (allInts)) {
                        formulas.add(formula);
                        Log.v("ADDLED", "Sum is " + formula + " which evaluates to " + String.valueOf(result));
                        formulaFound = true;
                    }
                } while (!formulaFound);

                // Terms go to random free cells, and each cell is removed from the free list once
                // filled, so the formula's terms end up scattered across the grid.
                for (i = 0; i < numberspertarget; i++) {

                    randomIndex = r.nextInt(array.size());
                    String s = array.get(randomIndex);
                    String[] split = s.split("\\s+");
                    randx = Integer.parseInt(split[0]);
                    randy = Integer.parseInt(split[1]);

                    grid[randx][randy].value = temp[i].value;
                    grid[randx][randy].multiplied = temp[i].multiplied;
                    grid[randx][randy].divided = temp[i].divided;
                    grid[randx][randy].romanNumerals = temp[i].romanNumerals;
                    grid[randx][randy].solutionGroup = solutionNumber; // for highlighting solution coloring
                    array.remove(randomIndex); // because the cell has been finished with
                }
                // gridsquaresforgame is a whole multiple of numberspertarget, so the free list
                // empties exactly at the end of a group. A retry overwrites every valid cell.
                solutionNumber += 1;
            }
            while (!array.isEmpty());

            // too few multiplied, divided or negative cells? if so, try again.
            gridOk = true; // default to True

            // Counts run over the gridsize by gridsize area only. For level 16 (gridsize 4), the
            // first attempt needs at least 4 multiplied and 4 divided cells, the next 3, and every
            // later one 2.
            i = 0;
            if (useMuliplication) {

                for (int a = 0; a < gridsize; a++) {
                    for (int b = 0; b < gridsize; b++) {

                        if (grid[a][b].multiplied) {
                            i += 1;
                        }
                    }
                }

                if (i < threshold) {

                    gridOk = false;
                }
            }

            if (gridOk)
            {
                if (useDivision) {

                    i = 0;
                    for (int a = 0; a < gridsize; a++) {
                        for (int b = 0; b < gridsize; b++) {
                            if (grid[a][b].divided) {
                                i += 1;
                            }
                        }

                    }
                    if (i < threshold) {

                        gridOk = false;
                    }
                }
            }

            if (gridOk)
            {
                if (useNegative) {

                    i = 0;
                    for (int a = 0; a < gridsize; a++) {
                        for (int b = 0; b < gridsize; b++) {

                            if (grid[a][b].value < 0) {
                                i += 1;
                            }
                        }
                    }
                    if (i < threshold) {
                        gridOk = false;
                    }
                }
            }

            // The lowered demand applies to the next attempt even when this one passed, since
            // gridOk then ends the loop.
            threshold -= 1;
            if (threshold < 2)
            {
                threshold = 2;
            }
        }


        // The first snapshot is the empty grid, so a replay starts from the untouched level.
        addCurrentGridToReplayList();

        touchEnabled = true;

        levelStartMs = SystemClock.uptimeMillis();

    } // end of fillgrid

    /**
     * Returns at once. The grid is built in the background and drawn in onPostExecute, so code
     * after a fillGrid call runs before the new grid exists.
     */
    public void fillGrid(){

        new FillGridTask().execute();

    }

    /**
     * Maps the point to a cell with the same border rules as handleTouch. For a valid cell, it
     * draws the screen image plus a box three banner-heights square at the top left showing the
     * cell's text enlarged; otherwise it restores the plain screen image. The box is drawn on a
     * new bitmap, so offscreenBitmap stays clean for the next move.
     */
    public void showZoomedInSquare(float x, float y)
    {
        int gridcellx = 0;
        int gridcelly = 0;

        Boolean validGridCell = false;

        if (x > gridLeftBorder)
        {
        if (y > gridTopBorder)
        {

            if (x <= gridLeftBorder+(gridsize*gridsquaresize))
            {

                if (y <= gridTopBorder+(gridsize*gridsquaresize))
                {
                    // A point exactly on the right or bottom edge gives index gridsize, which
                    // reads the extra cell fillGrid2 made invalid.
                    gridcellx = (int)(x-gridLeftBorder)/gridsquaresize;
                    gridcelly = (int)(y-gridTopBorder)/gridsquaresize;
                    Log.v("ADDLED", "Grid coords clicked [" + String.valueOf(gridcellx) + "," + String.valueOf(gridcelly) + "]");

                        if (grid[gridcellx][gridcelly].valid) {
                            validGridCell = true;
                        }
                    }
                }
            }
        }

        if (!validGridCell)
        {
            Log.v("ADDLED", "NOT dragged over a grid location");
            ImageView imageView = this.findViewById(R.id.mainView);
            imageView.setImageBitmap(offscreenBitmap);
        }

        else
        {
            ImageView imageView = this.findViewById(R.id.mainView);

            Paint paint = new Paint();
            Rect bounds = new Rect();
            Bitmap overlayBitmap = Bitmap.createBitmap(Globals.screenWidth, Globals.screenHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlayBitmap);

            canvas.drawBitmap(offscreenBitmap, 0.0f, 0.0f, null);

            zoomedText = "";

            // Text is built in the order: operator sign, then "+" when wanted, then the numeral or
            // digits. IntegerToRomanNumeral accepts only 1 to 3999, so a negative Roman value gets
            // "-" in front of the numeral of its absolute value.
            if (grid[gridcellx][gridcelly].divided)
            {
                zoomedText = "÷";
            }

            if (grid[gridcellx][gridcelly].multiplied)
            {
                zoomedText = "x";
            }

            if (grid[gridcellx][gridcelly].value > 0)
            {
                if (showPlusSigns)
                {
                zoomedText += "+";
                }
            }

            if (grid[gridcellx][gridcelly].romanNumerals)
            {
                if (grid[gridcellx][gridcelly].value < 0)
                {
                    int absolutevalue = Math.abs(grid[gridcellx][gridcelly].value);
                    zoomedText += "-" + IntegerToRomanNumeral(absolutevalue);
                }
                else
                {
                    zoomedText += IntegerToRomanNumeral(grid[gridcellx][gridcelly].value);
                }
            }
            else
            {
                zoomedText += String.valueOf(grid[gridcellx][gridcelly].value);
            }


            int line_thickness = 3;

            int rectLeft = levelRectLeft;
            int rectRight = rectLeft + (levelRectHeight * 3);
            int rectTop = levelRectTop;
            int rectBottom = rectTop + (levelRectHeight * 3);

            paint.setColor(getResources().getColor(R.color.customGameGridCellBackgroundColor));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(line_thickness);
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);


            paint.setColor(getResources().getColor(R.color.customGameGridLinesColor));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line_thickness);
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);

            // autoSizeZoomedText leaves its size set on this paint, and the text bounds below are
            // measured at that size.
            autoSizeZoomedText(paint);

            paint.getTextBounds(zoomedText, 0, zoomedText.length(), bounds);

            paint.setColor(getResources().getColor(R.color.customGameGridTextColor));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // center the text inside the zoom box
            canvas.drawText(zoomedText, rectLeft + ((levelRectHeight*3)-bounds.width())/2, rectBottom-((levelRectHeight*3)-bounds.height())/2, paint);


            Log.v("ADDLED", "Dragged over grid location [" + String.valueOf(gridcellx) + "," + String.valueOf(gridcelly) + "] " + zoomedText + " rectLeft=" + String.valueOf(rectLeft) + " rectRight=" + String.valueOf(rectRight) + " rectTop=" + String.valueOf(rectTop) + " rectBottom=" + String.valueOf(rectBottom));

            imageView.setImageBitmap(overlayBitmap);
        }


        }

    /**
     * Greedy subtraction from largest to smallest value, including the subtractive pairs CM, CD,
     * XC, XL, IX and IV. For example, 1994 gives M, CM, XC and IV, which is "MCMXCIV". 0 and
     * negative values return the warning text instead of a numeral.
     */
    public static String IntegerToRomanNumeral(int value)
    {
        if (value < 1 || value > 3999)
            return "Invalid Roman Number Value";

        String numeral = "";
        while (value >= 1000)
        {
            numeral += "M";
            value -= 1000;
        }
        while (value >= 900)
        {
            numeral += "CM";
            value -= 900;
        }
        while (value >= 500)
        {
            numeral += "D";
            value -= 500;
        }
        while (value >= 400)
        {
            numeral += "CD";
            value -= 400;
        }
        while (value >= 100)
        {
            numeral += "C";
            value -= 100;
        }
        while (value >= 90)
        {
            numeral += "XC";
            value -= 90;
        }
        while (value >= 50)
        {
            numeral += "L";
            value -= 50;
        }
        while (value >= 40)
        {
            numeral += "XL";
            value -= 40;
        }
        while (value >= 10)
        {
            numeral += "X";
            value -= 10;
        }
        while (value >= 9)
        {
            numeral += "IX";
            value -= 9;
        }
        while (value >= 5)
        {
            numeral += "V";
            value -= 5;
        }
        while (value >= 4)
        {
            numeral += "IV";
            value -= 4;
        }
        while (value >= 1)
        {
            numeral += "I";
            value -= 1;
        }
        return numeral;
    }

    /**
     * Sizes text for the zoom box using a string of zeroes as wide as the widest expected term:
     * two digits, one more for a minus sign, one per extra digit in maxtarget - 1 and one for
     * Roman numerals. The size grows by 1 until the template is as tall as the box, then drops
     * until it fits the box width. It always steps back at least once.
     */
    public void autoSizeZoomedText(Paint tempPaint)
    {

        String maxTextString = "00"; // allow two digits for target number at least
        if (useNegative)
        {
            maxTextString += "0";
        }

        int howManyZeroesInMaxTarget = String.valueOf(maxtarget - 1).length() - 1; // allow digits

        for (int i = 0; i < howManyZeroesInMaxTarget; i++)
        {
            maxTextString += "0";
        }

        if (useRomanNumerals)
        {
            maxTextString += "0";
        }

        int tryTextSize = 1;

        Rect bounds0;

        do
        {
            tryTextSize += 1;
            tempPaint.setTextSize(tryTextSize);
            bounds0 = new Rect();
            tempPaint.getTextBounds(maxTextString, 0, maxTextString.length(), bounds0);
        }

        while (bounds0.height() < levelRectHeight * 3);

        do
        {
            tryTextSize -= 1; //  go back one step
            tempPaint.setTextSize(tryTextSize);
            bounds0 = new Rect();
            tempPaint.getTextBounds(maxTextString, 0, maxTextString.length(), bounds0);
        }

        while (bounds0.width() > levelRectHeight * 3);

        autoSizedZoomedTextSize = tempPaint.getTextSize();
    }

    /**
     * Same template as the zoom sizer, but in half-point steps. The size grows until the template
     * is taller than a cell, then drops until it is narrower than a cell, and is then raised by 10
     * percent. For level 1 the template is "00", because maxtarget - 1 is 9, a single digit.
     */
    public void autoSizeNumbers(Paint tempPaint)
    {
        String maxTextString = "00"; // allow two digits for target number at least
        if (useNegative)
        {
            maxTextString += "0";
        }

        int howManyZeroesInMaxTarget = String.valueOf(maxtarget - 1).length() - 1; // allow digits

        for (int i = 0; i < howManyZeroesInMaxTarget; i++)
        {
            maxTextString += "0";
        }

        if (useRomanNumerals)
        {
            maxTextString += "0";
        }

        float tryTextSize = 1.0f;

        Rect bounds0;

        do
        {
            tryTextSize += 0.5f;
            tempPaint.setTextSize(tryTextSize);
            bounds0 = new Rect();
            tempPaint.getTextBounds(maxTextString, 0, maxTextString.length(), bounds0);
        }

        while (bounds0.height() <= gridsquaresize);

        do
        {
            tryTextSize -= 0.5f; //  go back one step
            tempPaint.setTextSize(tryTextSize);
            bounds0 = new Rect();
            tempPaint.getTextBounds(maxTextString, 0, maxTextString.length(), bounds0);
        }
        while (bounds0.width() >= gridsquaresize);

        tempPaint.setTextSize(tempPaint.getTextSize() * 11.0f / 10.0f); // show slightly bigger numbers

        autoSizedNumbersSize = tempPaint.getTextSize();

    } // end of autosizeNumbers

    /**
     * The height test against the screen width stops only at a very large size. The width pass
     * then shrinks until 28 zeroes fit across the screen, and 10 percent is taken off. In effect
     * the banner text is sized so 28 characters span the screen.
     */
    public void autoSizeText(Paint tempPaint)
    {

        int tryTextSize = 1;

        Rect bounds0;

        do
        {
            tryTextSize = tryTextSize + 1;

            tempPaint.setTextSize(tryTextSize);
            bounds0 = new Rect();
            tempPaint.getTextBounds("0000000000000000000000000000", 0, 28, bounds0);

        }
        while (bounds0.height() < Globals.screenWidth);

        do
        {
            tryTextSize = tryTextSize - 1; // drop back just a little
            tempPaint.setTextSize(tryTextSize);
            bounds0 = new Rect();
            tempPaint.getTextBounds("0000000000000000000000000000", 0, 28, bounds0);
        }

        while (bounds0.width() > Globals.screenWidth);

        tempPaint.setTextSize(tempPaint.getTextSize() * 9.0f / 10.0f);

        autoSizedTextSize = tempPaint.getTextSize();

    }

    /**
     * Redraws the whole screen into offscreenBitmap from top to bottom: the level banner with the
     * hint icon on the left and the restart icon on the right, then the target box, the sum box,
     * the score box above the ad space, the grid cells with group outlines and crosses, and
     * finally the cell texts. It then shows the bitmap on mainView. Boxes are laid out in
     * multiples of the banner text height: banner from 0.5 to 2.5, target to 4.5, sum to 6.5, and
     * the grid from 7.
     */
    public void showGrid()
    {
        Log.v("ADDLED", "showGrid start");

        long startTime = System.nanoTime();

        gridPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        Boolean groupFound = false;

        playing = true;

        showingScoreCard = false;

        Rect bounds = new Rect();

        ImageButton backgroundview = findViewById(R.id.imageButton);
        backgroundview.setVisibility(View.GONE);

        offscreenCanvas.drawColor(getResources().getColor(R.color.customGameGridPageBackgroundColor));

        int lineWidth = Globals.screenWidth / 200;
        gridPaint.setStrokeWidth(lineWidth);

        // draw the level text
        if (!autoSizedGridText)
        {
            autoSizeText(gridPaint);
            gridTextSize = (int) gridPaint.getTextSize();
        }
        else
        {
            gridPaint.setTextSize(gridTextSize);
        }
        String text = "";
        if (majorLevel + 1 >= 46)
        {
            text = "Tablet Level " + String.valueOf(majorLevel + 1) + "." + String.valueOf(minorLevel);
        }
        else
        {
            text = "Level " + String.valueOf(majorLevel + 1) + "." + String.valueOf(minorLevel);
        }

        gridPaint.getTextBounds(text, 0, text.length(), bounds);
        int textHeight = bounds.height();
        levelRectTop = textHeight / 2;
        levelRectLeft = textHeight / 2;
        int levelRectRight = Globals.screenWidth - levelRectLeft;
        int levelRectBottom = (int) (2.5 * textHeight);
        levelRectHeight=levelRectBottom - levelRectTop;
        gridPaint.setColor(getResources().getColor(R.color.customGameGridCellBackgroundColor));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1);
        offscreenCanvas.drawRect(levelRectLeft, levelRectTop, levelRectRight, levelRectBottom, gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridLinesColor));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineWidth);
        offscreenCanvas.drawRect(levelRectLeft, levelRectTop, levelRectRight, levelRectBottom, gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridTextColor));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1);
        int textLeft = (Globals.screenWidth - bounds.width()) / 2;
        // bounds.top is negative above the baseline, so subtracting it sets the baseline so the
        // text sits centred in the box.
        int textTop = levelRectTop + (levelRectBottom - levelRectTop - bounds.height())/2 - bounds.top;
        offscreenCanvas.drawText(text, textLeft, textTop, gridPaint);

        // Draw restart button
        restartLeft = Globals.screenWidth - levelRectLeft - levelRectHeight;
        restartTop = levelRectTop;
        restartRight = restartLeft + levelRectHeight;
        restartBottom = levelRectTop + levelRectHeight;
        Bitmap imagetodraw = convertToBitmap(getResources().getDrawable(R.drawable.restart), levelRectHeight, levelRectHeight);
        offscreenCanvas.drawBitmap(imagetodraw, restartLeft, restartTop, gridPaint);

        // Draw hint button
        hintLeft = levelRectLeft;
        hintRight = levelRectLeft + levelRectHeight;
        hintTop = levelRectTop;
        hintBottom = levelRectTop + levelRectHeight;
        imagetodraw = convertToBitmap(getResources().getDrawable(R.drawable.hint), levelRectHeight, levelRectHeight);
        offscreenCanvas.drawBitmap(imagetodraw, hintLeft, hintTop, gridPaint);

        double sum = 0;
        // The field sum is read as this.sum, because the local double of the same name holds its
        // value.
        if (!this.sum.equals("") && selections.size() > 0)
        {
            sum = evaluateSum(this.sum);
        }
        String targetstring = "";

        // draw the target text
        int targetRectTop = levelRectBottom;
        int targetRectLeft = levelRectLeft;
        int targetRectRight = Globals.screenWidth - levelRectLeft;
        int targetRectBottom = (int) (4.5 * textHeight);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridCellBackgroundColor));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1);
        offscreenCanvas.drawRect(targetRectLeft, targetRectTop, targetRectRight, targetRectBottom, gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridLinesColor));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineWidth);
        offscreenCanvas.drawRect(targetRectLeft, targetRectTop, targetRectRight, targetRectBottom, gridPaint);
        text = "";
        // Winning disables touch and swaps the target line for a result message.
        if (gamewon)
        {
            touchEnabled = false;
            if (score == 100)
            {
                text = "Perfect score!!!";
            }
            else
            {
                text = "Level complete!!!";
            }
        }
        else
        {
            sum = evaluateSum(this.sum);

            targetstring = String.valueOf(targetnumber);
            if (targetstring.substring(targetstring.length()-2, targetstring.length()).equals(".0"))
            {
                targetstring = targetstring.substring(0, targetstring.length()-2);
            }

            // Shows how much is still needed: with target 12 and sum "+5+3", 12 - 8 = 4. The count
            // word is singular when one number or none remains.
            String displaysum = String.valueOf(targetnumber-sum);
            if (displaysum.substring(displaysum.length()-2, displaysum.length()).equals(".0"))
            {
                displaysum = displaysum.substring(0, displaysum.length()-2);
            }
            if (selections.size() == 0)
            {
                text = "Target " + targetstring + " ( " + targetstring + " from " + String.valueOf(numberspertarget) + " numbers )";
            }
            else if (numberspertarget - selections.size() > 1)
            {
                text = "Target " + targetstring + " ( " + displaysum + " from " + String.valueOf(numberspertarget - selections.size()) + " numbers )";
            }
            else
            {
                text = "Target " + targetstring + " ( " + displaysum + " from " + String.valueOf(numberspertarget - selections.size()) + " number )";
            }
        }
        gridPaint.setColor(getResources().getColor(R.color.customGameGridTextColor));
        gridPaint.getTextBounds(text, 0, text.length(), bounds);
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textLeft = (Globals.screenWidth - bounds.width()) / 2;
        textTop = levelRectBottom + (targetRectBottom - levelRectBottom - bounds.height())/2 - bounds.top;
        gridPaint.setStrokeWidth(1);
        offscreenCanvas.drawText(text, textLeft, textTop, gridPaint);

        Log.v("ADDLED", "sum=" + this.sum + " selections.size()=" + String.valueOf(selections.size()) + " groupFound=" + groupFound);

        String sumstring = "";

        // draw the sum text
        if (!this.sum.equals("") || groupFound)
        {
            sumstring = this.sum + "=" + String.valueOf(sum);
            if (sumstring.substring(sumstring.length() - 2, sumstring.length()).equals(".0"))
            {
                sumstring = sumstring.substring(0, sumstring.length() - 2);
            }
            if (!showPlusSigns)
            {
                sumstring = sumstring.replace("/+","/").replace("*+","*");
                if (sumstring.substring(0,1).equals("+"))
                {
                    sumstring = sumstring.substring(1, sumstring.length());
                }
            }
            sumstring = sumstring.replace("/", "÷").replace("*", "x");
            if (gamewon)
            {
                if (showingReplay)
                {
                    sumstring = "Let's see that again!";
                }
                else
                {
                    sumstring = "Prepare for next level!";
                }
            }

        }
        else
        {
            sumstring = " ";
        }

        int sumRectTop = levelRectBottom + targetRectBottom - levelRectBottom;
        int sumRectLeft = levelRectLeft;
        int sumRectRight= Globals.screenWidth - levelRectLeft;
        int sumRectBottom = (int) (6.5 * textHeight);
        int gridTop = 7 * textHeight;
        gridPaint.setColor(getResources().getColor(R.color.customGameGridCellBackgroundColor));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1);
        offscreenCanvas.drawRect(sumRectLeft, sumRectTop, sumRectRight, sumRectBottom, gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridLinesColor));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineWidth);
        offscreenCanvas.drawRect(sumRectLeft, sumRectTop, sumRectRight, sumRectBottom, gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridTextColor));
        gridPaint.getTextBounds(sumstring, 0, sumstring.length(), bounds);
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textLeft = (Globals.screenWidth - bounds.width()) / 2;
        textTop = levelRectBottom + targetRectBottom - levelRectBottom + (sumRectBottom - targetRectBottom -  bounds.height())/2 - bounds.top;
        gridPaint.setStrokeWidth(1);
        offscreenCanvas.drawText(sumstring, textLeft, textTop, gridPaint);

        // draw the score text
        text = "Your score this level is " + String.valueOf(score);

        gridPaint.getTextBounds(text, 0, text.length(), bounds);

        // textHeight now comes from the score text, and the grid's bottom edge below is derived
        // from it.
        textHeight = bounds.height();
        int scoreRectLeft = textHeight / 2;
        int scoreRectTop = Globals.screenHeight - adBannerHeight - (int) (2.5 * textHeight);
        int scoreRectRight = Globals.screenWidth - textHeight / 2;
        int scoreRectBottom = Globals.screenHeight - adBannerHeight - textHeight / 2;

        gridPaint.setColor(getResources().getColor(R.color.customGameGridCellBackgroundColor));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1);
        offscreenCanvas.drawRect(scoreRectLeft, scoreRectTop, scoreRectRight, scoreRectBottom, gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridLinesColor));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineWidth);
        offscreenCanvas.drawRect(scoreRectLeft, scoreRectTop, scoreRectRight, scoreRectBottom, gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridTextColor));
        gridPaint.getTextBounds(text, 0, text.length(), bounds);
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textLeft = (Globals.screenWidth - bounds.width()) / 2;
        textTop = scoreRectTop + (scoreRectBottom - scoreRectTop -  bounds.height())/2 - bounds.top;
        gridPaint.setStrokeWidth(1);
        offscreenCanvas.drawText(text, textLeft, textTop, gridPaint);

        // The grid fits the smaller of 95 percent of the screen width and the height between the
        // sum box and the score box, then centres. For example, a width of 1080 and gridsize 5
        // give 1026 / 5 = 205 pixel cells and a left border of 27 when the height allows. Integer
        // division can leave a few unused pixels.
        int gridBottom = Globals.screenHeight - adBannerHeight - textHeight * 3;
        int gridheight = gridBottom - gridTop;

        int gridwidth = Globals.screenWidth - Globals.screenWidth / 20;
        if (gridwidth <= gridheight)
        {
            gridsquaresize = gridwidth / gridsize;
            gridTopBorder = gridTop + (gridheight - gridwidth) / 2;
            gridLeftBorder = Math.abs((Globals.screenWidth - gridwidth) / 2);
        }
        else
        {
            gridsquaresize = gridheight / gridsize;
            gridTopBorder = gridTop;
            gridLeftBorder = Math.abs((Globals.screenWidth - gridheight) / 2);
        }

        // draw the grid cell background and outline
        gridPaint.setStrokeWidth(lineWidth);
        for (int y=0;y<gridsize;y++)
        {
            for (int x=0;x<gridsize;x++)
            {
                if (grid[x][y].valid)
                {
                    if (grid[x][y].selected)
                    {
                        gridPaint.setColor(getResources().getColor(R.color.customGameGridSelectedColor));
                    }
                    else
                    {
                        gridPaint.setColor(grid[x][y].color);
                    }
                    gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    offscreenCanvas.drawRect(gridLeftBorder + x * gridsquaresize, gridTopBorder + y * gridsquaresize , gridLeftBorder + x * gridsquaresize + gridsquaresize, gridTopBorder + y * gridsquaresize + gridsquaresize, gridPaint);

                    gridPaint.setColor(getResources().getColor(R.color.customGameGridLinesColor));
                    gridPaint.setStyle(Paint.Style.STROKE);
                    offscreenCanvas.drawRect(gridLeftBorder + x * gridsquaresize, gridTopBorder + y * gridsquaresize , gridLeftBorder + x * gridsquaresize + gridsquaresize, gridTopBorder + y * gridsquaresize + gridsquaresize, gridPaint);
                    // Perceived brightness is (299R + 587G + 114B) / 1000. For example, pure green
                    // gives 149, which is at least 128, so the outline is drawn black.
                    if (highContrast)
                    {
                        // perceived brightness of the cell colour
                        if ((Color.red(grid[x][y].color) * 299 + Color.green(grid[x][y].color) * 587 + Color.blue(grid[x][y].color) * 114) / 1000 >= 128)
                        {
                            gridPaint.setColor(Color.rgb(0, 0, 0));
                        }
                        else
                        {
                            gridPaint.setColor(Color.rgb(255, 255, 255));
                        }
                    }
                    // grouped cells get an outline: a square for group % 3 == 1, an octagon for group % 3 == 2
                    if (grid[x][y].group != -1)
                    {
                        // Group numbers with remainder 0 get no inner shape, remainder 1 an inset
                        // square and remainder 2 an inset octagon. Neighbouring groups can then be
                        // told apart by outline as well as colour.
                        if (grid[x][y].group % 3 == 1)
                        {
                            int offset = gridsquaresize / 13;
                            offscreenCanvas.drawRect(gridLeftBorder + x * gridsquaresize + offset , gridTopBorder + y * gridsquaresize + offset , gridLeftBorder + x * gridsquaresize + gridsquaresize - offset, gridTopBorder + y * gridsquaresize + gridsquaresize - offset, gridPaint);
                        }
                        if (grid[x][y].group % 3 == 2)
                        {
                            Path p = new Path();
                            p.reset();

                            int offset = gridsquaresize / 13;
                            int left = gridLeftBorder + x * gridsquaresize + offset;
                            int top = gridTopBorder + y * gridsquaresize + offset;
                            int right = gridLeftBorder + x * gridsquaresize + gridsquaresize - offset;
                            int bottom = gridTopBorder + y * gridsquaresize + gridsquaresize - offset;
                            int pathWidth = right - left;
                            int pathHeight = bottom - top;

                            // The octagon cuts each corner at the quarter points of the inset
                            // square.
                            p.moveTo(left, top + pathHeight / 4);
                            p.lineTo(left + pathWidth / 4, top);
                            p.lineTo(left + pathWidth * 3 / 4, top);
                            p.lineTo(right, top + pathHeight / 4);
                            p.lineTo(right, top + pathHeight * 3 / 4);
                            p.lineTo(left + pathWidth * 3 / 4, bottom);
                            p.lineTo(left + pathWidth / 4, bottom);
                            p.lineTo(left, top + pathHeight * 3 / 4);
                            p.lineTo(left, top + pathHeight / 4);
                            p.close();
                            offscreenCanvas.drawPath(p, gridPaint);

                        }
                    }
                    if (grid[x][y].markedWrong)
                    {
                        Path p = new Path();
                        p.reset();
                        p.moveTo(gridLeftBorder + x * gridsquaresize , gridTopBorder + y * gridsquaresize );
                        p.lineTo(gridLeftBorder + x * gridsquaresize + gridsquaresize, gridTopBorder + y * gridsquaresize + gridsquaresize);
                        p.moveTo(gridLeftBorder + x * gridsquaresize + gridsquaresize, gridTopBorder + y * gridsquaresize );
                        p.lineTo(gridLeftBorder + x * gridsquaresize , gridTopBorder + y * gridsquaresize + gridsquaresize);
                        p.close();
                        offscreenCanvas.drawPath(p, gridPaint);
                    }
                }
            }
        }

        // draw the numbers
        if (useRomanNumerals)
        {
            gridPaint.setTextSize(gridPaint.getTextSize() - 2);
        }
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (!autoSizedGridNumbers)
        {
            autoSizeNumbers(gridPaint);
            gridNumbersSize = (int) gridPaint.getTextSize();
        }
        else
        {
            gridPaint.setTextSize(gridNumbersSize);
        }
        for (int y=0;y<gridsize;y++)
        {
            for (int x=0;x<gridsize;x++)
            {
                if (grid[x][y].valid)
                {
                    // Red applies only to ungrouped negative values. High contrast then overrides
                    // it, and the selected text colour overrides both, so the order of these
                    // checks matters.
                    if (grid[x][y].group == -1 && redNegatives)
                    {
                        if (grid[x][y].value < 0)
                        {
                            gridPaint.setColor(Color.rgb(255,0,0)); // red
                        }
                        else
                        {
                            gridPaint.setColor(getResources().getColor(R.color.customGameGridTextColor));
                        }
                    }
                    else
                    {
                        gridPaint.setColor(getResources().getColor(R.color.customGameGridTextColor));
                    }
                    if (highContrast)
                    {
                        // perceived brightness of the cell colour
                        if ((Color.red(grid[x][y].color) * 299 + Color.green(grid[x][y].color) * 587 + Color.blue(grid[x][y].color) * 114) / 1000 >= 128)
                        {
                            gridPaint.setColor(Color.rgb(0, 0, 0));
                        }
                        else
                        {
                            gridPaint.setColor(Color.rgb(255, 255, 255));
                        }
                    }
                    if (grid[x][y].selected)
                    {
                        gridPaint.setColor(getResources().getColor(R.color.customGameGridSelectedTextColor));
                    }
                    String cellText;
                    // The numeral or digits come first, then "+" when plus signs are shown, then
                    // "x" or "÷" in front, so a multiplied 3 with plus signs reads "x+3".
                    if (grid[x][y].romanNumerals)
                    {
                        if (grid[x][y].value < 0)
                        {
                            cellText = "-" + IntegerToRomanNumeral(Math.abs(grid[x][y].value));
                        }
                        else
                        {
                            cellText = IntegerToRomanNumeral(grid[x][y].value);
                        }
                    }
                    else
                    {
                        cellText = String.valueOf(grid[x][y].value);
                    }
                    if (grid[x][y].value > 0 && showPlusSigns)
                    {
                        cellText = "+" + cellText;
                    }
                    if (grid[x][y].multiplied)
                    {
                        cellText = "x" + cellText;
                    }
                    if (grid[x][y].divided)
                    {
                        cellText = "÷" + cellText;
                    }
                    gridPaint.setTextSize(autoSizedNumbersSize);
                    bounds = new Rect();
                    cellText = cellText.trim();
                    gridPaint.getTextBounds(cellText, 0, cellText.length(), bounds);
                    int width = bounds.width();
                    int height = bounds.height();
                    gridPaint.setStrokeWidth(1);
                    // exactCenterX and exactCenterY of the text bounds are subtracted so the
                    // text's centre lands on the cell's centre.
                    offscreenCanvas.drawText(cellText, gridLeftBorder + (float)x * gridsquaresize + gridsquaresize / 2.0F - (bounds.exactCenterX()), gridTopBorder + y * gridsquaresize + gridsquaresize - gridsquaresize / 2.0F - (bounds.exactCenterY()), gridPaint);
                }
            }
        }

        ImageView view = findViewById(R.id.mainView);
        view.setImageBitmap(offscreenBitmap);

        long endTime = System.nanoTime();

        Log.v("ADDLED", "showGrid finish");

        Log.v("ADDLED", "showGrid took " + String.valueOf((endTime - startTime)/1000000) + "");
    }

    /**
     * After 2 seconds, either returns to the score card when redoing a level, or rebuilds the grid
     * at the current level. It does not advance the level. The Handler is bound to the looper of
     * the calling thread.
     */
    public void startNextLevelDelayed()
    {
        final Handler handler = new Handler();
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

    /**
     * Deep-copies the cells of the gridsize by gridsize area into a new 50 by 50 array and appends
     * it, so later edits to grid do not change stored frames. Indexes from gridsize upward stay
     * null in the copy, unlike grid after fillGrid2. A note is stored beside the frame only when
     * sound is on.
     */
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
        if (soundOn)
            replayNoteList.add(noteNumber);
    }

    /**
     * Puts the stored snapshot itself in place of grid and draws it, then posts the next step.
     * After the replay, grid is the last snapshot.
     */
    public void iterateReplay(final int gridNum)
    {
        grid = replayGridList.get(gridNum);
        showGrid();
        doHapticFeedback();

        displayDialog("gridDialog");

        final Handler handler = new Handler();
        // Each replay step is posted half a second after the last rather than called directly, so
        // the UI draws each step and the player can follow it. The chain ends on the last snapshot,
        // which restores normal play and touch.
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
        }, 500);
    }

    /**
     * showingReplay changes the winning sum line during playback, and is cleared when the last
     * frame has been shown.
     */
    public void showLevelReplay()
    {
        showingReplay = true;
        iterateReplay(0);
    }

    /**
     * Handles one tap on the grid screen. It checks the touch gate, records the time, then tries
     * the hint zone, the restart zone and finally the grid. In the grid, a tap on a grouped cell
     * breaks the group up; a tap on a selected cell deselects it; any other valid cell is added to
     * the selection when allowed. A full selection that equals the target becomes a group. Finally
     * the win check runs, a replay frame is stored and the screen is redrawn.
     */
    public void handleTouch(float touchX,float touchY)
    {

        if (touchEnabled == false) {
            Log.v("ADDLED", "Touch enabled=false so touch ignored");
            return;
        }

        doHapticFeedback();

        levelFinishMs = SystemClock.uptimeMillis();

        int touchXint = (int)touchX;
        int touchYint = (int)touchY;

        Log.v("ADDLED", "Touch action up at [" + String.valueOf(touchXint) + "," + String.valueOf(touchYint) + "]");

        //check if HINT button touched

        int touchSpace = (int) (hintRight + 0.5 * (hintRight - hintLeft));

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
                    // Restarting counts as a retry, and the same seed rebuilds the same grid.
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
        if (touchX <= gridLeftBorder)
            validGridTouch = false;

        if (touchY <= gridTopBorder)
            validGridTouch = false;

        if (touchX > gridLeftBorder + gridsize * gridsquaresize)
            validGridTouch = false;

        if (touchY > gridTopBorder + gridsize * gridsquaresize)
            validGridTouch = false;

        int x = 0;
        int y = 0;

        if (validGridTouch)
        {
            offsetx = (int)(touchX - gridLeftBorder);
            offsety = (int)(touchY - gridTopBorder);

            x = offsetx / gridsquaresize;
            y = offsety / gridsquaresize;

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
                    String thisnumber = "";
                    if (grid[x][y].divided)
                        thisnumber = "/";
                    if (grid[x][y].multiplied)
                        thisnumber = "*";
                    if (grid[x][y].value > 0) {
                        thisnumber = thisnumber + "+";
                    }

                    thisnumber = thisnumber + String.valueOf(grid[x][y].value);

                    // indexOf finds the first entry with the same term text, and the entry and its
                    // coordinate are removed at that index together.
                    int ss = selections.indexOf(thisnumber);

                    if (ss > -1) {
                        selections.remove(ss);
                        selectionsCoordinates.remove(ss);
                    }


                    if (selections.size() > 0) {
                        Log.v("ADDLED", "Inside selections trim checking - selections = " + selections);

                        boolean doneCheck = false;
                        int safety = 0;
                        // Removing a term can leave a "/" or "*" term at the front, which cannot
                        // start an expression. Such leading terms are deselected one by one, with
                        // a limit of 1000 passes.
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
                                coordinate trimcoord = selectionsCoordinates.get(0);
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
                    // The selection is capped at numberspertarget cells; a further tap only shows
                    // a toast.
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
                        // A multiplied or divided cell cannot start a selection, matching the rule
                        // fillGrid2 uses when it builds formulas.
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
                            // Selected cells get the selected colour; a finished group replaces it
                            // with the group colour.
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

                            // Tap sounds follow enableSpeech. The key is the absolute value of the
                            // term.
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
                                    // Every selected cell gets the head group number and its
                                    // colour. The head is removed below, once the selections are
                                    // cleared.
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

            // The level is won when no valid cell in the gridsize area is left without a group.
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

                // This save runs before the coins are added; showEndLevelDialog saves again
                // afterwards.
                SaveSettings();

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

    /**
     * Maps a tap to a level. Each major level takes minorLevels rows, so with a row height of 60 a
     * y of 1390 gives 1390 / 600 = 2, the remaining 190 gives row 3, and the level shown as "3.3".
     * Only levels that already have a score can be replayed; doing so counts a retry and sets
     * redoingLevel.
     */
    public void handleScoreCardTouch(float touchX,float touchY)
    {
        doHapticFeedback();

        Log.v("ADDLED", "Score card touched at [" + String.valueOf(touchX) + "," + String.valueOf(touchY) + "] scoreCardRowHeight=" + String.valueOf(scoreCardRowHeight));
        int selectedMajorLevel = (int)(touchY / ((float)scoreCardRowHeight * minorLevels));
        float yfrac = touchY - (float)selectedMajorLevel * minorLevels * scoreCardRowHeight;
        int selectedMinorLevel = (int)( yfrac / (float)scoreCardRowHeight );
        Log.v("ADDLED", "Score card touched level " + String.valueOf(selectedMajorLevel) + "." + String.valueOf(selectedMinorLevel));

        if (scores[selectedMajorLevel][selectedMinorLevel].score != -999)
        {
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

    /**
     * Steps the size by 5 (TextView sizes in sp, bounds in pixels) until the template "0000
     * retries" is taller than a row, then shrinks until it is narrower than the level column.
     * Every column therefore gets the same size, whatever its own text.
     */
    public void autoSizeScoreNumbers2(TextView myTextView)
    {
        String s = "0000 retries";
        int candidateTextSize = 1;
        Rect bounds;

        // grow the text size until it reaches the target height
        do {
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

    /**
     * Lowers the size one step at a time until the text fits or the next step would go below
     * minTextSize.
     */
    public static void shrinkTextToFit(float desiredWidth,TextView textView,float startingTextSize,float minTextSize) {
        CharSequence workingText = textView.getText();
        textView.setTextSize(startingTextSize);

        float textSize = startingTextSize;

        // ellipsize returns the same text when it already fits
        while (workingText != TextUtils.ellipsize(workingText, textView.getPaint(), desiredWidth, TextUtils.TruncateAt.END)) {
            textSize -= 1;
            if (textSize < minTextSize) {
                break;
            }
            textView.setTextSize(textSize);
        }

    }

    /**
     * Draws the drawable into a new ARGB_8888 bitmap of the given size. As a side effect, the
     * drawable's bounds are changed to that size.
     */
    public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {

        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }

    /**
     * Runs off the UI thread (showScoreCard starts it with AsyncTask.execute) and posts every view
     * change with runOnUiThread. Unless redoing a level, it first moves the current level to the
     * one after the last level with a score. It then builds one table row per level, with level,
     * score, retries and fastest time columns, adds the table and scrolls to the current level.
     * The final posted step shows the dialog when asked and dismisses the progress dialog.
     */
    public void showScoreCard2(Boolean showIt)
    {
        //*** Work out the latest unlocked level unless they are redoing one
        if (!redoingLevel)
        {
            if (scores[0][0].score == -999)
            {
                majorLevel = 0;
                minorLevel = 0;
            }//endif
            else
            {
                // The last level in table order with a score wins, and the next one is unlocked.
                // For example, if the last scored level is index 3.9, the result is 4.0.
                int max_major = 0, max_minor = 0;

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

        Paint paint = new Paint();

        gridsquaresize = Globals.screenWidth / 11;
        int halfGridSquareSize = gridsquaresize / 2;

        LinearLayout linearLayout = (LinearLayout) scoreCardDialog.findViewById(R.id.LL);

        final TableLayout tableLayout = new TableLayout(this);
        tableLayout.setBackgroundColor(getResources().getColor(R.color.customScoreCardGridLinesColor));

        LinearLayout.LayoutParams paramsAll = (LinearLayout.LayoutParams)((ScrollView)scoreCardDialog.findViewById(R.id.scrollView2)).getLayoutParams();
        int allMargins = (paramsAll.leftMargin + paramsAll.rightMargin);

        //*** Cell widths
        int levelColumnWidth = (int)((Globals.screenWidth - allMargins) * 2.5 / 10.0);
        int scoreColumnWidth = (int)((Globals.screenWidth - allMargins) * 1.5 / 10.0);
        int retriesColumnWidth = (int)((Globals.screenWidth - allMargins) * 3.0 / 10.0);
        int timeColumnWidth = (int)((Globals.screenWidth - allMargins) * 3.0 / 10.0);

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

        if (shortestTime == 10000000L && longestTime == -10000000L)
            haveTimes = false;

        if (shortestTime != longestTime)
            shadeTimes = haveTimes;

        //*** Star cell image for perfect scores
        Drawable starDrawable = getResources().getDrawable(R.drawable.star);
        // The icon is 2 pixels smaller than the row, centred across the score column and placed 1
        // pixel down.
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
                // Rows fade from green at level 1 to nearly red at level 50: index 49 gives
                // rgb(249, 6, 0).
                gd.setColor(Color.rgb((i * 255) / largestMajorLevel, 255 - (i * 255) / largestMajorLevel, 0));
                gd.setCornerRadius(0);
                gd.setStroke(1, 0xFF000000);
                levelInfo.setBackgroundDrawable(gd);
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
                    // Shading runs from cyan for the shortest time to red for the longest. For
                    // example, with 20 s and 60 s as the extremes, 40 s gives 127, which is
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
                    minsSecsMsFormatter = new SimpleDateFormat("mm:ss.SSS");
                    minsSecsMsFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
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
                        // Scrolls so that the bottom of the current level's row meets the bottom
                        // of the view: rowHeight × (major × 10 + minor + 1) minus the view height.
                        scrollView1.scrollTo(0, scoreCardRowHeight * majorLevel * minorLevels + scoreCardRowHeight * (minorLevel + 1) - rect.height());

                        if (showIt)
                            scoreCardDialog.show();

                        progress.dismiss();
                    }});
            }});
    }//end showScoreCard2

    /**
     * Reloads scores for the current pack, starts the table build in the background and wires the
     * card's controls. Continue finds the level after the last scored one, clears redoingLevel and
     * builds that grid. Reset, after confirmation, wipes this pack's scores and all coins and
     * redraws the card. A short tap on a row replays that level, and cancelling saves and returns
     * to the welcome dialog.
     */
    public void showScoreCard(Boolean showDialog)
    {
        LoadScores();

        playing = false;

        progress = new ProgressDialog(mainContext);

        //*** Build the score card in the background
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                showScoreCard2(showDialog);
            }});

        //*** Continue button clicked
        Button continueButton = scoreCardDialog.findViewById(R.id.continueButton);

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
                                // Records go back to the locked, unplayed defaults. SaveSettings
                                // writes them under the current pack's keys only, while the coins
                                // reset for every pack.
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
                touched_x = event.getX();
                ScrollView scrollView9 = scoreCardDialog.findViewById(R.id.scrollView2);
                // Adding the scroll offset puts y in table coordinates, which handleScoreCardTouch
                // expects.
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

                // Returning false lets the ScrollView also handle the event, so it still scrolls.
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

    /**
     * Fills the pack spinner and the checkboxes from the current settings. Unpaid packs get " -
     * BUY" at the end of their name, which the start button checks through the last three
     * characters. The spinner position is levelPack - 1.
     */
    public void fillWelcomeDialogSettings ()
    {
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
		boolean hasVibrator = v.hasVibrator();
		// Without a vibrator the haptic option is unchecked and hidden, so the start button reads
		// it as off.
		if (!hasVibrator)
		{
			cb = (CheckBox) welcomeDialog.findViewById(R.id.hapticFeedbackCheckBox);
			cb.setChecked (false);
			cb.setVisibility(View.GONE);
		}


    }

	/**
	 * Wires the welcome dialog. About and help save settings first. Start saves, switches to the
	 * chosen pack, reloads its scores and, unless the pack is marked BUY, reads the checkboxes and
	 * opens the score card. Cancelling saves and ends the process.
	 */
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
				// Saving before levelPack changes writes the old pack's scores under the old
				// pack's keys; LoadScores then reads the new pack's.
				SaveSettings();
				doHapticFeedback();
				Spinner spinner = (Spinner) welcomeDialog.findViewById(R.id.levelPacksSpinner);
				levelPack = spinner.getSelectedItemPosition() +1;
				levelPackString = spinner.getSelectedItem ().toString ();
				LoadScores();
				//Check for buy indicator and reject start button press and prompt for buy
				if (levelPackString.substring(levelPackString.length() - 3).equals("BUY"))
				{
					// Any name without a case in displayDialog takes its default branch.
					displayDialog("purchaseLevelPacksDialog");
				} else
				{
					CheckBox cb;
					cb = (CheckBox) welcomeDialog.findViewById(R.id.showZoomedSquaresCheckBox);
					// Checkbox settings take effect only when Start is pressed.
					zoomSquares = cb.isChecked();
					cb = (CheckBox) welcomeDialog.findViewById(R.id.highContrastCheckBox);
					highContrast = cb.isChecked();
					cb = (CheckBox) welcomeDialog.findViewById(R.id.hapticFeedbackCheckBox);
					hapticFeedback = cb.isChecked();
					cb = (CheckBox) welcomeDialog.findViewById(R.id.speechCheckBox);
					enableSpeech = cb.isChecked();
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
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

    /**
     * During play, leaving a level that has at least one group needs confirmation and counts as a
     * retry; an untouched level goes straight to the score card. From the score card, Back returns
     * to the welcome dialog. super.onBackPressed is never called, so Back does not close the
     * activity here.
     */
    @Override
    public void onBackPressed()
    {
        if (playing == true)
        {
        	Boolean level_started = false;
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
        					scores[majorLevel][minorLevel].retries++;
        					SaveSettings();
        					showScoreCard(true);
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
            	showScoreCard(true);
            	displayDialog("scoreCardDialog");
            }
    	} else
    	{
    		if (showingScoreCard)
    		{
				Log.v("ADDLED","showingScoreCard==true");
    			displayDialog("welcomeDialog");
    		}
    	}
    }

    /**
     * Loads sounds, seeds r, records the screen size in Globals and sizes offscreenBitmap to it,
     * and restores the saved settings. Every dialog is created and the about and welcome listeners
     * are wired before super.onCreate and setContentView run. It then starts the speech check,
     * schedules the welcome dialog after the splash image and installs the grid touch listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.v("ADDLED","STARTED onCreate");

    	mainContext = this;
    	
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		soundpool = new SoundPool(30, AudioManager.STREAM_MUSIC,0);
		preLoadSounds ();

    	randomseed = 999;
		r = new Random(randomseed);

		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		Globals.screenWidth = size.x;
		Globals.screenHeight = size.y;
		
        offscreenBitmap = Bitmap.createBitmap (Globals.screenWidth, Globals.screenHeight, Bitmap.Config.ARGB_8888);
		offscreenCanvas = new Canvas (offscreenBitmap);
		//canvas setup
		gridPaint = new Paint();
		gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		LoadSettings ();
        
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
		checkTTS();

		adBannerHeight = 0;

		//hide the splash screen and display welcome dialog after 3 seconds
		final Handler handler = new Handler();
		// After 3 seconds, the splash image is hidden and the welcome dialog shown, but only if
		// the splash is still visible.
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
				
				// DOWN and MOVE only refresh the zoom box. UP is the tap that handleTouch acts on.
				switch (pointerEvent.getAction()) 
				{
					case MotionEvent.ACTION_CANCEL:
						touched = false;
					break;
					case MotionEvent.ACTION_DOWN:
						touched = true;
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
				
						if (stopDoubleTouch == false) handleTouch(touched_x, touched_y);
						else
						{
							//ignore a repeated touch that comes too soon and too close to the last one
							long currentTime = SystemClock.elapsedRealtime();
							long double_click_interval = currentTime - lastClickTime;
							double touch_delta = Math.sqrt( Math.pow(touched_x - last_touched_x, 2) + Math.pow(touched_y - last_touched_y,2) );
							// A tap is accepted when more than 350 ms have passed or it lies more
							// than 150 pixels away. For example, a second tap 200 ms later and 40
							// pixels off is dropped with a toast.
							if ((double_click_interval > MIN_CLICK_INTERVAL) || (touch_delta > 150))
							{
								lastClickTime = currentTime;
								handleTouch(touched_x, touched_y);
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
				// Returning true claims the whole gesture, so MOVE and UP events keep arriving.
				return true; 
			}

		});	 

    }

	/**
	 * Shows a progress dialog and hides the other dialogs, runs fillGrid2 off the UI thread and
	 * draws the finished grid. Because the result is drawn in onPostExecute, callers of fillGrid
	 * must not expect the new grid when the call returns.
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
			fillGrid2 ();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			progress.dismiss();
			showGrid();
		}
	}

    /**
     * Any answer to CHECK_CODE creates the Speaker, whatever the result code; its ready flag tells
     * say() whether speech can be used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // the answer to checkTTS: the Speaker's ready flag tells whether the engine came up
        if (requestCode == CHECK_CODE)
        {
            speaker = new Speaker(this);
        }
    }

    @Override
    protected void onDestroy () 
    { 
    	super.onDestroy();
    	soundpool.release();
    	// The sounds and the speaker are released only when the activity is destroyed.
    	speaker.destroy();
    }

	/**
	 * Searches for a full grouping by brute force. findSubsets chooses each set of
	 * numberspertarget cell indexes, and permuteSubset tries every ordering of that set as an
	 * expression. A hit reserves the cells and searches the remaining cells for the next group; a
	 * dead end backtracks. Sums already evaluated are remembered as good or bad, so repeated
	 * strings skip evaluation.
	 */
	private class GridSolverTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Every cell index from 0 to gridsquaresforgame - 1; a solution is complete once
		 * solvedNumbers is this long.
		 */
		ArrayList<Integer> combosBeforeSearch;
		/**
		 * Counters reported in the progress and final statistics.
		 */
		int callsToFindSubsets, callsToPermuteSubset, evalsSkipped, evalsDone;
		long combosSkipped;
		/**
		 * Expression strings already found to hit or miss the target. Both lists are searched
		 * linearly on every check.
		 */
		ArrayList<String> badSums, goodSums;
		/**
		 * This sum field belongs to the task and hides the activity's sum, so the player's
		 * selection string is left alone.
		 */
		String sum, solutionString;

		private GridSolverTask() {
			combosBeforeSearch = new ArrayList<>();
			badSums = new ArrayList<>();
			goodSums = new ArrayList<>();
		}

		/**
		 * Joins the cells' terms in list order, such as "+5*-2+9", checks the remembered results
		 * and evaluates only new strings. A failed evaluation returns -666, which is treated as a
		 * miss unless the target is -666.
		 */
		public Boolean checkGroupSum(ArrayList<Integer> checkGroup) {
			sum = "";
			for (int i = 0; i < checkGroup.size(); i++) {
				sum += convertedGrid.get(checkGroup.get(i));
			}
			if (badSums.indexOf(sum) != -1) {
				// already tried this and got a bad answer, save some cycles
				evalsSkipped++;
				return false;
			}
			if (goodSums.indexOf(sum) != -1) {
				evalsSkipped++;
				return true;
			}

			total = evaluateSum(sum);
			evalsDone++;
			if (total != targetnumber) {
				badSums.add(sum);
				return false;
			} else {
				goodSums.add(sum);
				return true;
			}
		}

		/**
		 * Mirrors permuteGroup: it swaps each later index into position k, recurses and swaps
		 * back, and tests the complete ordering when k is the last position. A hit appends its
		 * indexes to solvedNumbers; then either every cell is used and the grid is written, or the
		 * remaining indexes are searched for the next group. Afterwards the last numberspertarget
		 * entries are removed, so the caller's solvedNumbers is as it was.
		 */
		public void permuteSubset(ArrayList<Integer> rearrays, int k, ArrayList<Integer> solvedNumbers) {

			// Generate the permutations of the subset in rearrays
			callsToPermuteSubset++;

			if ((!solvedGrid) && (!stopSolver)) {
				for (int i = k; i < rearrays.size(); i++) {
					Collections.swap(rearrays, i , k);
					permuteSubset(rearrays, k + 1, solvedNumbers);
					Collections.swap(rearrays, k, i);
				}
				if (k == rearrays.size() -1) {
					if (checkGroupSum(rearrays)) {
						ArrayList<Integer> remainingCombos;
						// we found a group of numbers that add/minus whatever to their targetnumber
						// save it to be output later.
						for (int i = 0; i < rearrays.size(); i++) {
							solvedNumbers.add(rearrays.get(i));
						}
						if (solvedNumbers.size() == combosBeforeSearch.size()) {
							// we have found the last group - the solution is complete.
							solvedGrid = true;
							// output solution
							for (int i = 0; i < gridsquaresforgame; i++) {
								int square = solvedNumbers.get(i);
								int y = i / gridsize;              // which row
								int x = i % gridsize;              // which col
								int group = solvedNumbers.indexOf(i) / numberspertarget;
								grid[x][y].group = group;
								grid[x][y].color = groupcolors[group];
							}

						} else {
							// let's recursively findSubsets of the next group.
							// remove the numbers of the groups we already solved from the remaining combos
							remainingCombos = new ArrayList<>();
							boolean removeIt;
							for (int comboNumber = 0; comboNumber < combosBeforeSearch.size(); comboNumber++) {
								removeIt = false;
								if (solvedNumbers.indexOf(combosBeforeSearch.get(comboNumber)) != -1) {
									removeIt = true;
								}
								if (!removeIt) {
									remainingCombos.add(combosBeforeSearch.get(comboNumber));
								}
							}

							ArrayList<Integer> fresh = new ArrayList<>();
							fresh.clear();
							findSubsets(fresh, remainingCombos, numberspertarget, solvedNumbers);
						}
						// backtrack and remove the previously found goodsums solution numbers
						// from the solvedNumbers list
						if (solvedNumbers.size() >= numberspertarget) {
							for (int i = 0; i < numberspertarget; i++) {
								solvedNumbers.remove(solvedNumbers.size()-1);
							}
						}
					} else {
						// count the combinations skipped by abandoning this branch of the permutations
						int hereAndDeeper = numgroups - (solvedNumbers.size()/numberspertarget) - 1;
						if (hereAndDeeper > 0) {
							int combosRemoved = (int) factorial(hereAndDeeper);
							combosSkipped  += combosRemoved;
						}
					}
				}
			}
		}

		/**
		 * Builds subsets by taking the first remaining index and searching once with it included
		 * and once without. When no more indexes are needed, the subset is passed to
		 * permuteSubset. Every 5000 calls it publishes the counters and a snapshot of
		 * solvedNumbers.
		 */
		private void findSubsets(ArrayList<Integer> previousEntry, ArrayList<Integer> remaining, int lengthSought, ArrayList<Integer> solvedNumbers) {

			// Recursively generate subsets of a given length.
			callsToFindSubsets++;
			if ((callsToFindSubsets % 5000 ) == 0) {
				solutionString = solvedNumbers.toString();
				// The first value is the start time cut to an int; onProgressUpdate reads
				// solverStartMs from the field instead.
				publishProgress((int) solverStartMs, callsToFindSubsets, callsToPermuteSubset, evalsDone, evalsSkipped);
			}
			if ((!solvedGrid) && (!stopSolver)) {
				if (lengthSought == 0) {
					permuteSubset(previousEntry, 0, solvedNumbers);
				} else {
					if (remaining.size() == 0) {
						return;
					}

					int toAdd = remaining.get(0);
					ArrayList<Integer> nextFewInTheList = new ArrayList<Integer>();
					for (int i = 1; i < remaining.size(); i++) {
						nextFewInTheList.add(remaining.get(i));
					}

					ArrayList<Integer> newCombo = new ArrayList<Integer>();
					newCombo.clear();
					for (int i = 0; i < previousEntry.size(); i++) {
						newCombo.add(previousEntry.get(i));
					}

					newCombo.add(toAdd);
					findSubsets(newCombo, nextFewInTheList, lengthSought - 1, solvedNumbers);
					findSubsets(previousEntry, nextFewInTheList, lengthSought, solvedNumbers);
				}
			}
		}


		/**
		 * Numbers the valid cells 0 to gridsquaresforgame - 1 in row-major order and builds
		 * convertedGrid in that order, so index i names cell (i % gridsize, i / gridsize). It
		 * resets the counters and memo lists, then starts the search with an empty subset and an
		 * empty solution.
		 */
		public void solveGrid() {
			int x, y, index;
			ArrayList<Integer> remainingCombos;

			solverStartMs = SystemClock.uptimeMillis();
			combosSkipped = 0;

			// list the index of every grid square.
			remainingCombos = new ArrayList<>();
			combosBeforeSearch.clear();
			for (int i = 0; i < gridsquaresforgame; i++) {
				remainingCombos.add(i);
				combosBeforeSearch.add(i);
			}

			// put values from the gridDialog grid into Strings for evaluation.
			convertedGrid.clear();
			solveArray = new gridCell[gridsquaresforgame];
			index = 0;
			for (y = 0; y < gridsize; y++) {
				for (x = 0; x < gridsize; x++) {
					if (grid[x][y].valid) {
						solveArray[index] = new gridCell();
						solveArray[index].value = grid[x][y].value;
						solveArray[index].valid = grid[x][y].valid;
						solveArray[index].group = grid[x][y].group;
						solveArray[index].selected = grid[x][y].selected;
						solveArray[index].color = grid[x][y].color;
						solveArray[index].multiplied = grid[x][y].multiplied;
						solveArray[index].divided = grid[x][y].divided;
						solveArray[index].checking = false;
						solveArray[index].xcell = x;
						solveArray[index].ycell = y;
						String item = "";
						if (solveArray[index].divided) item = "/";
						if (solveArray[index].multiplied) item = "*";
						if (solveArray[index].value > 0) {
							item = item + "+";
						}
						item = item + String.valueOf(solveArray[index].value);
						convertedGrid.add(item);
						index++;
					}
				}
			}

			// start searching the grid for groups of numberspertarget-number of numbers that
			// add/minus the targetnumber
			ArrayList<Integer> iteration = new ArrayList<>();
			ArrayList<Integer> toContain = new ArrayList<>();

			solvedGrid = false;

			callsToFindSubsets = 0;
			callsToPermuteSubset = 0;
			evalsSkipped = 0;
			evalsDone = 0;
			badSums.clear();
			goodSums.clear();

			toContain.clear();
			publishProgress((int) solverStartMs, callsToFindSubsets, callsToPermuteSubset, evalsDone, evalsSkipped);
			findSubsets(iteration, remainingCombos, numberspertarget, toContain);

			solverFinishMs = SystemClock.uptimeMillis();
		}

		@Override
		protected void onPreExecute() {
			// The factorial of the cell count, the size of the percentage denominator: 15 cells
			// give 1,307,674,368,000.
			totalCombinations = factorial(gridsquaresforgame);
			setupSolveStatsDialog();
			displayDialog("solverDialog"); }

		@Override
		protected Void doInBackground(Void... ignore) {
			solveGrid();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Long deltaMS;
			float calcsPerSecond;

			deltaMS = SystemClock.uptimeMillis() - solverStartMs;
			String deltatime = String.format("%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(deltaMS),
					TimeUnit.MILLISECONDS.toMinutes(deltaMS) -
							TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(deltaMS)),
					TimeUnit.MILLISECONDS.toSeconds(deltaMS) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(deltaMS))
			);


			calcsPerSecond = (float) progress[2] / deltaMS * 1000;
			TextView statsTextView = (TextView) solverDialog.findViewById(R.id.statsTextView);

			// The percentage is printed in scientific form, so 0.00123 shows as "1.23E-3".
			DecimalFormat options = new DecimalFormat("0.###E0");
			double percentage;
			String percent;
			percentage = ((double) progress[2] + combosSkipped) / totalCombinations;
			percentage = percentage * 100;
			percent = options.format(percentage);

			statsTextView.setText(
			deltatime + " search time." + "\n" +
			percent + "%" + " of total search space checked.\n" + "\n" +
			options.format(totalCombinations) + " total combinations." + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format(combosSkipped) + " skipped combinations." + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format(progress[2]) + " checked combinations." + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format((int) calcsPerSecond) + " combinations per second." + "\n" + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format(progress[1]) + " calls to findSubsets." + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format(progress[2]) + " calls to permuteSubset." + "\n" + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format(progress[3]) + " eval calls done." + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format(progress[4]) + " eval calls skipped." + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format(goodSums.size()) + " goodSums." + "\n" +
			NumberFormat.getNumberInstance(defaultLocale).format(badSums.size()) + " badSums." + "\n" + "\n" +
			solutionString + "\n"

			);
		}

		@Override
		protected void onPostExecute(Void res) {
			Long deltaMS;

			showGrid();
			displayDialog("gridDialog");
			solverRunning = false;

			deltaMS = solverFinishMs - solverStartMs;
			String deltatime = String.format("%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(deltaMS),
					TimeUnit.MILLISECONDS.toMinutes(deltaMS) -
							TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(deltaMS)),
					TimeUnit.MILLISECONDS.toSeconds(deltaMS) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(deltaMS))
			);
			if (solvedGrid) {
				AlertDialog.Builder gameover = new AlertDialog.Builder(mainContext);
				gameover.setCancelable(false);
				gameover.setMessage("Solution found." + "\n" + "\n" +
						deltatime + " search time." + "\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(callsToFindSubsets) + " calls to findSubsets." + "\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(callsToPermuteSubset) + " calls to permuteSubset.\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(evalsDone) + " eval calls done.\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(evalsSkipped) + " eval calls skipped.\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(goodSums.size()) + " goodSums.\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(badSums.size()) + " badSums."
				);
				gameover.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog levelCompleteAlert = gameover.create();
				levelCompleteAlert.show();
			} else {
				AlertDialog.Builder gameover = new AlertDialog.Builder(mainContext);
				gameover.setCancelable(false);
				gameover.setMessage("ADDLED could not solve this level." + "\n" + "\n" +
						deltatime + " search time." + "\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(callsToFindSubsets) + " calls to findSubsets." + "\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(callsToPermuteSubset) + " calls to permuteSubset.\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(evalsDone) + " eval calls done.\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(evalsSkipped) + " eval calls skipped.\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(goodSums.size()) + " goodSums.\n" +
						NumberFormat.getNumberInstance(defaultLocale).format(badSums.size()) + " badSums."
				);
				gameover.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog levelCompleteAlert = gameover.create();
				levelCompleteAlert.show();
			}
		}
	}

	/**
	 * Names a timestamped .MP4 file in the ADDLED folder under DCIM, creating the folder when
	 * needed. It asks the media scanner to index that path and then offers it to a share chooser
	 * as a file URI.
	 */
	private class ReplaySharer extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected Void doInBackground(Void... arg0) {
			String fileName = "ADDLED_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".MP4";
			//noinspection ResultOfMethodCallIgnored
			new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ADDLED").mkdirs();
			File targetfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ADDLED" + File.separator, fileName);
			Log.v("ADDLED", "Movie will be saved as " + fileName);
			Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scan.setData(Uri.fromFile(targetfile));
			getApplicationContext().sendBroadcast(scan);
			if ( dialog.isShowing()) {
				dialog.dismiss();
			}
			savedFileName = targetfile.getAbsolutePath();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage("Please wait while the finished level image is being" + "\n" + "saved to your ADDLED gallery...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			File imageMedia = new File(savedFileName);
			Uri uri = Uri.fromFile(imageMedia);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(share, "How would you like to share this image?"));
		}
	}

	/**
	 * Saves the current offscreenBitmap as a timestamped PNG in the ADDLED folder under DCIM,
	 * creating the folder when needed, and asks the media scanner to index it. onPostExecute then
	 * opens a share chooser for the file. A failed write is only printed, and the chooser still
	 * opens with the path.
	 */
	private class ImageSharer extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected Void doInBackground(Void... arg0) {
			String fileName = "ADDLED_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".PNG";
			//noinspection ResultOfMethodCallIgnored
			new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ADDLED").mkdirs();
			File targetfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ADDLED" + File.separator, fileName);
			Log.v("ADDLED", "Image will be saved as " + fileName);
			try (FileOutputStream out = new FileOutputStream(targetfile)) {
				// PNG is lossless, so the quality argument of 100 does not change the output.
				offscreenBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scan.setData(Uri.fromFile(targetfile));
			getApplicationContext().sendBroadcast(scan);
			if ( dialog.isShowing()) {
				dialog.dismiss();
			}
			savedFileName = targetfile.getAbsolutePath();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage("Please wait while the finished level image is being" + "\n" + "saved to your ADDLED gallery...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			File imageMedia = new File(savedFileName);
			Uri uri = Uri.fromFile(imageMedia);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(share, "How would you like to share this image?"));
		}
	}
}

package au.com.lorbelor.addled;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;

public class MainActivity extends AppCompatActivity {

    /**
     * one level's record: fastest time, retry count and score
     */
    class scoreClass
    {
        long fastestTime;
        int retries;
        int score;
    }

    class coordinate
    {
        int x;
        int y;
    }

    /**
     * one square of the grid; value and flags drive drawing and checking
     */
    class gridCell
    {
        Boolean checking;
        int color;
        Boolean divided;
        /**
         * group number the square belongs to
         */
        int group; //the group number
        Boolean markedWrong;
        Boolean multiplied;
        Boolean romanNumerals;
        Boolean selected;
        int solutionGroup; //used to store group while solving
        Boolean valid; //is the square valid to be included in a group
        int value;
        int xcell;
        int ycell;
    }

    public static Context mainContext;
    public static Dialog welcomeDialog;
    Dialog aboutDialog;
    int adBannerHeight;
    float autoSizedNumbersSize;
    float autoSizedTextSize;
    float autoSizedZoomedTextSize;
    Dialog cheatDialog;
    int coinTotal;
    Dialog endLevelDialog;
    int gridLeftBorder;
    int gridNumbersSize;
    Paint gridPaint;
    int gridTextSize;
    int gridTopBorder;
    int gridsize;
    int gridsquaresforgame;
    int gridsquaresize;
    int[] groupcolors;
    Boolean highContrast;
    int hintBottom;
    Dialog hintDialog;
    int hintLeft;
    int hintRight;
    int hintTop;
    Boolean kidsModeBoy;
    Boolean kidsModeGirl;
    private long levelElapsedMs;
    private long levelFinishMs; //milliseconds level was completed
    String levelPackString;
    int levelRectHeight;
    int levelRectLeft;
    int levelRectTop;
    private long levelStartMs; //milliseconds level started
    Boolean lighterGridColors;
    private AudioManager mAudioManager;
    private SparseArray<Integer> mSoundPoolMap;
    int majorLevel;
    int maxsquare;
    int maxtarget;
    int minorLevel;
    int minsquare;
    int mintarget;
    Dialog newLevelDialog;
    int noteNumber;
    int numberspertarget;
    int numgroups;
    Bitmap offscreenBitmap;
    Canvas offscreenCanvas;
    Boolean playing;
    String postfixSum;
    ProgressDialog progress;
    Random r;
    int randomseed;
    Boolean redNegatives;
    Boolean redoingLevel;
    int restartBottom;
    int restartLeft;
    int restartRight;
    int restartTop;
    String savedFileName;
    int score;
    Dialog scoreCardDialog;
    long scoreCardDownMs;
    int scoreCardRowHeight;
    float scoreCardTouchDownX;
    float scoreCardTouchDownY;
    Boolean showEinstein;
    Boolean showPlusSigns;
    Boolean showingScoreCard;
    gridCell[] solveArray;
    Dialog solverDialog;
    long solverFinishMs;
    int solverGroupNumber;
    long solverStartMs;
    Boolean soundOn;
    private SoundPool soundpool;
    private Speaker speaker;
    Boolean stopDoubleTouch;
    String sum;
    int targetScoreTextHeight;
    int targetScoreTextWidth;
    double targetnumber;
    double total;
    Double totalCombinations;
    Boolean touched;
    float touched_x;
    float touched_y;
    Boolean updateXFromYStat;
    Boolean useDivision;
    Boolean useMuliplication;
    Boolean useNegative;
    Boolean useRomanNumerals;
    Boolean zoomSquares;
    String zoomedText;
    /**
     * fixed 50x50 capacity; the playing area must fit inside it
     */
    gridCell[][] grid = new gridCell[50][50];
    ArrayList<gridCell[][]> replayGridList = new ArrayList<>();
    ArrayList<Integer> replayNoteList = new ArrayList<>();
    ArrayList<String> selections = new ArrayList<>();
    ArrayList<coordinate> selectionsCoordinates = new ArrayList<>();
    ArrayList<String> availableGroupNumbers = new ArrayList<>();
    ArrayList<String> formulas = new ArrayList<>();
    ArrayList<String> answers = new ArrayList<>();
    ArrayList<String> originalCombos = new ArrayList<>();
    Boolean gamewon = false;
    int largestMajorLevel = 50;
    int minorLevels = 10;
    /**
     * one larger than 50 major and 10 minor levels in each dimension
     */
    scoreClass[][] scores = new scoreClass[50 + 1][10 + 1];
    long MIN_CLICK_INTERVAL = 350L;
    long lastClickTime = 0L;
    int last_touched_x = -100;
    int last_touched_y = -100;
    gridCell[][] tempGrid = new gridCell[50][50];
    Stack<Integer> xStack = new Stack<>();
    Stack<Integer> yStack = new Stack<>();
    Stack<String> sums = new Stack<>();
    Boolean solvedGrid = false;
    Boolean timerStarted = false;
    Boolean solverRunning = false;
    Boolean stopSolver = false;
    Boolean scoreCardScrolled = false;
    Boolean touchEnabled = true;
    Boolean showingReplay = false;
    Boolean saveReplayFrames = false;
    Boolean autoSizedGridNumbers = false;
    Boolean autoSizedGridText = false;
    Boolean hapticFeedback = false;
    Locale defaultLocale = Locale.getDefault();
    int levelPack = 1;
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
    private final int CHECK_CODE = 1;
    Boolean enableSpeech = false;
    /**
     * same 30 note resources, in the same order, as preLoadSounds loads
     */
    int[] noteIds = new int[]{R.raw.w1, R.raw.w2, R.raw.w3, R.raw.w4, R.raw.w5, R.raw.w6, R.raw.w7, R.raw.w8, R.raw.w9,
            R.raw.w10, R.raw.w11, R.raw.w12, R.raw.w13, R.raw.w14, R.raw.w15, R.raw.w16, R.raw.w17, R.raw.w18,
            R.raw.w19, R.raw.w20, R.raw.w21, R.raw.w22, R.raw.w23, R.raw.w24, R.raw.w25, R.raw.w26, R.raw.w27,
            R.raw.w28, R.raw.w29, R.raw.w30};
    ArrayList<String> groupContents = new ArrayList<>();
    ArrayList<String> groupPermutations = new ArrayList<>();
    ArrayList<String> convertedGrid = new ArrayList<>();

    public void doHapticFeedback()
    {
        if (hapticFeedback)
        {
            View v = findViewById(R.id.mainView);

            // FLAG_IGNORE_GLOBAL_SETTING lets the in-game haptic option work even when the system
            // haptic setting is off
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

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
     * product of the integers 1..floor(n); any n below 1 gives 1.0 and 4.5 gives 24.0; past 170
     * the double result becomes Infinity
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

    public int getResourceId(String name, String type, String packageName)
    {
        try
        {
            // getIdentifier returns 0 when no resource matches; -1 only comes back if the lookup
            // throws
            return getResources().getIdentifier(name, type, packageName);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public void preLoadSounds()
    {
        // keys 1..30 map to w1..w30, in the same order as noteIds; playSound relies on this table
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

    public void playSound(int soundNumber)
    {
        // soundNumber must be a key 1..30 loaded by preLoadSounds, otherwise get returns null and
        // intValue throws; plays once (loop 0) at full volume and normal rate
        soundpool.play(mSoundPoolMap.get(soundNumber).intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
    }

    private void checkTTS()
    {
        Intent intent = new Intent();
        intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
        // request code 1 matches CHECK_CODE, so the result can be matched to this check
        startActivityForResult(intent, 1);
    }

    private void say(String text, Float rate)
    {
        // silent unless speech is enabled and the speaker exists and reports ready; nothing is
        // queued for later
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
     * each case hides every other dialog before showing its own, so only one is on screen at a
     * time; most cases also blank the grid image
     */
    public void displayDialog(String thisDialog)
    {
        Log.v("ADDLED","displaying dialog "+thisDialog);
        ImageView imgView = (ImageView) findViewById(R.id.mainView);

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

                // text and listeners are set again every time the about box opens
                setAboutBoxButtonListeners();
                aboutDialog.show();
                // layout is applied after show() each time so the dialog keeps full width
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
                // score card fills the whole screen in both directions and hides the status bar,
                // unlike the other dialogs, which only span the width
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

                // the grid image is not blanked here, so the finished grid stays behind the
                // end-of-level dialog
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

                // the grid image is left visible while the solver dialog is up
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

            // shows no dialog; hiding all of them leaves the grid view visible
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
                // an unknown name leaves the current dialogs as they are and only shows this error
                // alert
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

    public void setAboutBoxButtonListeners()
    {
        String buildDate;
        try
        {
            long millis=1598311607012L;
            Date buildDateParam = new Date(millis);
            // formatted with the device's default locale and time zone; any failure falls back to
            // a fixed text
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


        // back or outside-tap cancel returns to the welcome dialog, the same as the close button
        aboutDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialogInterface)
            {
                displayDialog("welcomeDialog");
            }

        });

    }

    /**
     * listeners are set on every call, replacing the previous ones, before the level parameters
     * and text are prepared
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
                // timer starts only after fillGrid and the grid is shown, so time spent building
                // the level is not counted
                levelStartMs = SystemClock.uptimeMillis();
            }
        });

        // cancelling skips the level start and goes to the score card instead of the grid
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

        // must run before the text below is built, since the text reads targetnumber, the target
        // range, gridsquaresforgame and the use* flags it sets
        setLevelParameters();

        Log.v("ADDLED","targetnumber="+targetnumber);

        String formattedTargetNumber = String.valueOf(targetnumber);

        // String.valueOf on a double always ends in a fraction or an exponent, so a whole target
        // such as 25.0 shows as "25", 12.5 stays "12.5" and an exponent form like "1.0E7" is left
        // unchanged
        String endOfString = formattedTargetNumber.substring(formattedTargetNumber.length()-2,formattedTargetNumber.length());

        if (endOfString.equals(".0"))
        formattedTargetNumber=formattedTargetNumber.substring(0,formattedTargetNumber.length()-2);

        String thisText;

        // majorLevel is zero-based, so it is shown plus one
        thisText="Congratulations!  You have reached level "+String.valueOf(majorLevel+1)+".";

        //tell them the new goal
        thisText+="\n\nThe gridsize is now "+String.valueOf(gridsquaresforgame)+" squares and you need to make a total value that is randomly picked between "+mintarget+" and "+maxtarget+ " from "+String.valueOf(numberspertarget)+" squares.";

        // the Boolean flags are unboxed here, so they must be non-null by now; they have no
        // initial value in their declarations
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

        if (!paidForAdRemoval)
        {
            // the ads button and notice appear only from majorLevel 2 (shown as level 3) upward,
            // and only when ad removal is unpaid
            if (majorLevel>1)
            {
                thisText+="\n\nYou will now be shown an ad that helps support the developer of ADDLED.  If you do not want to see any further ads you can pay a one off payment of $1 by clicking the Remove ads button below.";
                (newLevelDialog.findViewById(R.id.noAdsButton)).setVisibility(View.VISIBLE);
            }
            else {(newLevelDialog.findViewById(R.id.noAdsButton)).setVisibility(View.GONE); }
        }
        // with ad removal paid the button is always hidden, whatever the level
        if (paidForAdRemoval) {(newLevelDialog.findViewById(R.id.noAdsButton)).setVisibility(View.GONE);}

        ((TextView) newLevelDialog.findViewById(R.id.textView2)).setText(thisText);

        displayDialog("newLevelDialog");
    }

}

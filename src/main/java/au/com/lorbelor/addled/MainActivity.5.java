package au.com.lorbelor.addled;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    // current pack and level
    int majorLevel;
    int minorLevel;
    int levelPack;
    int randomseed;

    // variables for gameplay
    int minsquare;
    int maxsquare;
    double targetnumber;
    int numberspertarget;
    int gridsize;
    int gridsquaresforgame;
    int gridsquaresize;

    // variables for auto-sizing text to fit screen
    float autoSizedTextSize;
    float autoSizedNumbersSize;
    float autoSizedZoomedTextSize;
    int levelRectTop, levelRectLeft, levelRectHeight;
    int gridLeftBorder, gridTopBorder; // coords of top,left grid square
    Boolean autoSizedGridText;
    Boolean autoSizedGridNumbers;
    String zoomedText; // text to show when finger drags over grid square

    // variables for grid
    Bitmap offscreenBitmap;
    int[] groupcolors;
    Random r;
    /**
     * Fixed at 50 by 50. fillGrid2 touches indices 0 to gridsize, so gridsize can be at most 49.
     */
    gridCell grid[][] = (gridCell[][]) Array.newInstance(gridCell.class, 50, 50);
    ArrayList<gridCell[][]> replayGridList = new ArrayList<>();
    ArrayList<Integer> replayNoteList = new ArrayList<>();
    int maxtarget, noteNumber, numgroups;
    ArrayList<String> availableGroupNumbers = new ArrayList<String>();
    ArrayList<String> formulas = new ArrayList<String>();
    String sum;
    Boolean gamewon, touchEnabled;

    Paint gridPaint;

    // saved game parameters
    Boolean showPlusSigns;
    Boolean useNegative;
    Boolean useDivision;
    Boolean useMuliplication;
    Boolean useRomanNumerals;
    Boolean lighterGridColors;



/**
 * One grid square, indexed as grid[x][y]. group and solutionGroup are -1 until assigned, and valid
 * marks squares that are part of the game.
 */
class gridCell
{
    int value;
    Boolean multiplied;
    Boolean divided;
    Boolean romanNumerals;
    Boolean valid;
    Boolean selected;
    Boolean checking;
    int xcell;
    int ycell;
    int group;
    int color;
    int solutionGroup;
    Boolean markedWrong;
}



    public void fillGrid2()
    {

        this.randomseed = this.levelPack + 1972;
        // The seed is reset on every fill, so the same pack and level always give the same grid.
        // Only the sum majorLevel + minorLevel is used, so levels whose two numbers add to the
        // same total start from the same seed. Every r call below draws from this one sequence, so
        // adding, removing or reordering a draw changes the grid of every level.
        r.setSeed(this.randomseed + this.majorLevel + this.minorLevel);// set to be same at same level

        replayGridList.clear();
        replayNoteList.clear();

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

        // One square's width is left as margin. For example, a screen 1080 wide with gridsize 8
        // gives 1080 / 9 = 120. This must be set before autoSizeNumbers, which sizes text to this
        // square.
        gridsquaresize = (Globals.screenWidth / (gridsize+1)); // autoSizeNumbers wants a square to size for
        autoSizeNumbers(gridPaint);

        sum = "";
        // Integer division drops leftover cells. For example, gridsize 7 and numberspertarget 3
        // give 49 / 3 = 16 groups. numberspertarget must be positive, and gridsize squared must be
        // at least numberspertarget, or the placement loop calls nextInt(0).
        numgroups = gridsize * gridsize / numberspertarget;


        groupcolors = new int[numgroups]; // holds Colors interspersed around color wheel

        // Both branches use the same hues and differ only in the second hsvToRgb argument.
        if (lighterGridColors)
        {
            for (i = 0; i < numgroups; i++) {
                // Hues are spaced evenly from 120 degrees and wrapped past 360. With 4 groups they
                // are 120, 210, 300 and 390 → 30.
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

        // This loop uses <=, so one extra column and row past gridsize are also created and left
        // invalid. showZoomedInSquare can compute index gridsize for a touch on the far edge and
        // relies on that cell existing.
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


        // This rounds down to a whole number of groups. In the 7 and 3 example that is 48 playable
        // cells, leaving one cell invalid.
        gridsquaresforgame = ((gridsize * gridsize) / numberspertarget) * numberspertarget;
        Log.v("ADDLED", "gridsquaresforgame=" + String.valueOf(gridsquaresforgame));

        flushed = 0;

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

        // The required count of multiplied, divided and negative cells starts at gridsize and
        // drops by one per failed attempt, never below 2.
        threshold = gridsize;

        // keep making grids until enough cells use the operators enabled for this level

        while(!gridOk) {

            // Each completed attempt adds exactly numgroups formulas. On a retry this drops the
            // previous attempt's formulas and leaves one formula per group of the final grid.
            if (formulas.size() == numgroups) {
                Log.v("ADDLED", "Fomulas full!  Clearing them.");
                formulas.clear();
            }


            // list of free cell coordinates as "x y"
            ArrayList<String> array = new ArrayList<>();
            i = 0;
            // The free list is built in the same y-outer, x-inner order as the valid marking
            // above, so it holds exactly the valid cells. The two loops must stay in step.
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

            gridCell temp[] = new gridCell[numberspertarget];

            int solutionNumber = 0;

            do // one pass for each group of numbers that makes the target
            {

                formulaFound = false;

                // There is no attempt limit. If the level's ranges and operators cannot reach
                // targetnumber with whole partial results, this loop never ends.
                do {

                    for (i = 0; i < numberspertarget; i++) {
                        temp[i] = new gridCell();

                        temp[i].multiplied = false;
                        temp[i].divided = false;
                        temp[i].romanNumerals = false;

                        // nextInt's bound is exclusive, so values run from minsquare to maxsquare
                        // - 1, and maxsquare must exceed minsquare. For example, 1 and 10 give 1
                        // to 9.
                        temp[i].value = minsquare + r.nextInt(maxsquare - minsquare);
                        if (useNegative) {
                            if (r.nextInt(2) == 0) {
                                temp[i].value = -temp[i].value;
                            }
                        }

                        if (i > 0) // the first number is never multiplied or divided
                        {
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

                        if (useRomanNumerals) {
                            if (r.nextInt(2) == 0) {
                                temp[i].romanNumerals = true;
                            }
                        }
                    }

                    //evaluate sum

                    String formula = "";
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


                        // Only positive values get a '+', and negatives carry their own '-', so
                        // terms stay separated. For example 5, ×3, −2 gives "+5*+3-2". This relies
                        // on no value being zero, since a zero gets no sign and would run into the
                        // previous digits.
                        formula = formula + temp[i].value;

                        // This is checked after each term is appended, so every partial result
                        // must pass isDoubleInt, not only the final one.
                        if (!isDoubleInt(evaluateSum(formula))) {
                            allInts = false;
                        }
                    }

                    double result = evaluateSum(formula);
                    if ((result == targetnumber) && (allInts)) {
                        formulas.add(formula);
                        Log.v("ADDLED", "Sum is " + formula + " which evaluates to " + String.valueOf(result));
                        formulaFound = true;
                    }
                } while (!formulaFound);

                for (i = 0; i < numberspertarget; i++) {

                    // Cells of a group are scattered at random. Removing the chosen entry means no
                    // cell receives two values.
                    randomIndex = r.nextInt(array.size());
                    String s = array.get(randomIndex);
                    String[] split = s.split("\\s+");
                    randx = Integer.parseInt(split[0]);
                    randy = Integer.parseInt(split[1]);

                    grid[randx][randy].value = temp[i].value;
                    grid[randx][randy].multiplied = temp[i].multiplied;
                    grid[randx][randy].divided = temp[i].divided;
                    grid[randx][randy].romanNumerals = temp[i].romanNumerals;
                    // Groups are numbered 0 to numgroups - 1 in creation order, which is also the
                    // order of their entries in formulas.
                    grid[randx][randy].solutionGroup = solutionNumber; // for highlighting solution coloring
                    array.remove(randomIndex); // because the cell has been finished with
                }
                solutionNumber += 1;
            }
            while (!array.isEmpty());

            // too few multiplied, divided or negative cells? if so, try again.
            gridOk = true; // default to True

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

            // Later checks run only if earlier ones passed. Any failure rebuilds the whole grid,
            // including new formulas.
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

            threshold -= 1;
            if (threshold < 2)
            {
                threshold = 2;
            }
        }


        // The freshly filled grid becomes the first replay entry, since both replay lists were
        // cleared at the start.
        addCurrentGridToReplayList();

        touchEnabled = true;

        // uptimeMillis stops during deep sleep, so time the device spends asleep is not counted.
        levelStartMs = SystemClock.uptimeMillis();

    } // end of fillgrid

    private long levelStartMs;



    public void fillGrid(){

        new FillGridTask().execute();

    }

    public void showZoomedInSquare(float x, float y)
    {
        int gridcellx = 0;
        int gridcelly = 0;

        Boolean validGridCell = false;

        if (x > gridLeftBorder)
        {
        if (y > gridTopBorder)
        {

            // Left and top edges are exclusive, right and bottom inclusive. For example, left
            // border 60, square 120, gridsize 8: x = 1020 gives (1020-60)/120 = 8, the extra
            // invalid column.
            if (x <= gridLeftBorder+(gridsize*gridsquaresize))
            {

                if (y <= gridTopBorder+(gridsize*gridsquaresize))
                {
                    // The cast applies before the division, so this is integer division on whole
                    // pixels.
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
            // Restores the plain grid image so a zoom box from an earlier drag does not stay on
            // screen.
            imageView.setImageBitmap(offscreenBitmap);
        }

        else
        {
            ImageView imageView = this.findViewById(R.id.mainView);

            Paint paint = new Paint();
            Rect bounds = new Rect();
            // The zoom box is drawn on a new full-screen copy, so offscreenBitmap itself is never
            // drawn on here.
            Bitmap overlayBitmap = Bitmap.createBitmap(Globals.screenWidth, Globals.screenHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlayBitmap);

            canvas.drawBitmap(offscreenBitmap, 0.0f, 0.0f, null);

            zoomedText = "";

            if (grid[gridcellx][gridcelly].divided)
            {
                zoomedText = "÷";
            }

            // fillGrid2 never sets both flags, so at most one operator symbol appears.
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
                // IntegerToRomanNumeral accepts only 1 to 3999, so the sign is written here and
                // the absolute value converted.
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
            // The zoom box is a square three times levelRectHeight on a side, anchored at the
            // level rectangle's top-left.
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

            autoSizeZoomedText(paint);

            // Bounds are measured after autoSizeZoomedText sets the size, because the centering
            // below depends on them.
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
     * Greedy conversion from the largest symbol down, with each subtractive pair kept in
     * descending order. For example, 1994 gives M, CM, XC, IV = MCMXCIV. Out-of-range input
     * returns a message string rather than throwing.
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

    public void autoSizeZoomedText(Paint tempPaint)
    {

        // Sizes for a run of zeros as wide as the widest expected cell text. That is two digits,
        // one more for a minus sign, one per extra digit of maxtarget - 1, and one for Roman
        // numerals. For example, maxtarget 100 with negatives gives "0000".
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

        // Grows in whole steps until the sample is as tall as the zoom box. The second loop always
        // steps back at least once, then keeps shrinking until the sample is no wider than the
        // box.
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

        // Half-point steps stop at the first size taller than the square. The next loop backs off
        // at least one step, then until the sample is narrower than the square.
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

        // After the 10% enlargement, numbers can slightly exceed the square they were fitted to.
        tempPaint.setTextSize(tempPaint.getTextSize() * 11.0f / 10.0f); // show slightly bigger numbers

        autoSizedNumbersSize = tempPaint.getTextSize();

    } // end of autosizeNumbers


    public void autoSizeText(Paint tempPaint)
    {

        int tryTextSize = 1;

        Rect bounds0;

        // The height loop only climbs to a size well above the fit, where text is as tall as the
        // screen is wide. The width loop then decides, shrinking until 28 zeros span no more than
        // the screen width.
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

        // Keeps 90% of the fitted size, so a fit at 40 becomes 36.
        tempPaint.setTextSize(tempPaint.getTextSize() * 9.0f / 10.0f);

        autoSizedTextSize = tempPaint.getTextSize();

    }


} // end of MainActivity

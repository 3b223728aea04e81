package au.com.lorbelor.addled;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    int levelRectLeft;
    int levelRectTop;
    int levelRectHeight;
    int hintLeft;
    int hintTop;
    int hintRight;
    int hintBottom;
    int restartLeft;
    int restartTop;
    int restartRight;
    int restartBottom;
    Paint gridPaint;
    Bitmap offscreenBitmap;
    Canvas offscreenCanvas;
    int gridsize;
    /**
     * Indexed as grid[x][y]. gridsize must not exceed 50, and every cell with x and y below
     * gridsize must be non-null before showGrid runs.
     */
    gridCell[][] grid = new gridCell[50][50];
    int majorLevel,minorLevel;
    String sum;
    double targetnumber;
    int numberspertarget;
    int score;
    ArrayList<String> selections = new ArrayList<>();
    Boolean gamewon;
    int gridsquaresize;
    int gridTopBorder;
    int gridLeftBorder;
    int gridTextSize;
    int gridNumbersSize;
    float autoSizedNumbersSize;
    Boolean autoSizedGridText;
    Boolean autoSizedGridNumbers;
    Boolean highContrast;
    Boolean redNegatives;
    Boolean playing;
    Boolean touchEnabled;
    Boolean showPlusSigns;
    Boolean useRomanNumerals;
    Boolean showingScoreCard;
    Boolean showingReplay;
    int adBannerHeight;

    /**
     * Redraws the whole game screen into offscreenBitmap and then shows it: level bar, target bar,
     * sum bar, score bar above the ad banner, and the gridsize by gridsize board. It also sets
     * playing, showingScoreCard and, once the level is won, touchEnabled.
     */
    public void showGrid()
    {
        Log.v("ADDLED", "showGrid start");

        long startTime = System.nanoTime();

        // gridPaint is shared and reused for every element, so the typeface is reset before
        // drawing anything.
        gridPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        Boolean groupFound = false;

        playing = true;

        showingScoreCard = false;

        Rect bounds = new Rect();

        ImageButton backgroundview = findViewById(R.id.imageButton);
        backgroundview.setVisibility(View.GONE);

        offscreenCanvas.drawColor(getResources().getColor(R.color.customGameGridPageBackgroundColor));

        // Example: a 1080 px wide screen gives outlines 5 px thick.
        double d = Globals.screenWidth; int lineWidth = (int) (d/200);
        gridPaint.setStrokeWidth(lineWidth);

        // draw the level text
        if (!autoSizedGridText)
        {
            // The first call measures a size and caches it in gridTextSize. Once autoSizedGridText
            // is set, the cached size is reused.
            autoSizeText(gridPaint);
            gridTextSize = (int) gridPaint.getTextSize();
        }
        else
        {
            gridPaint.setTextSize(gridTextSize);
        }
        String text = "";
        // majorLevel is zero-based. The displayed number is majorLevel + 1, and displayed levels
        // of 46 and up get the "Tablet" label.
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
        // The top bars are laid out in multiples of the level text height h. Level runs 0.5h to
        // 2.5h, target 2.5h to 4.5h, sum 4.5h to 6.5h, and the grid starts at 7h. With h = 40 that
        // gives 20-100, 100-180, 180-260 and 280.
        levelRectTop = textHeight / 2;
        levelRectLeft = textHeight / 2;
        int levelRectRight = Globals.screenWidth - levelRectLeft;
        double d2 = textHeight; int levelRectBottom = (int) (2.5 * d2);
        levelRectHeight=levelRectBottom - levelRectTop;
        gridPaint.setColor(getResources().getColor(R.color.customGameGridCellBackgroundColor));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Each bar is filled with width 1, then outlined with lineWidth. The outline is drawn
        // second so it sits on top of the fill edge.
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
        // Centres the text vertically. bounds.top is negative (above the baseline), so subtracting
        // it moves the baseline down. Example: box 80 tall, text 40 tall with top -32 gives a
        // baseline 20 + 32 = 52 below the box top.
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
        if (!this.sum.equals("") && selections.size() > 0)
        {
            sum = evaluateSum(this.sum);
        }
        String targetstring = "";

        // draw the target text
        int targetRectTop = levelRectBottom;
        int targetRectLeft = levelRectLeft;
        int targetRectRight = Globals.screenWidth - levelRectLeft;
        d2 = textHeight; int targetRectBottom = (int) (4.5 * d2);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridCellBackgroundColor));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1);
        offscreenCanvas.drawRect(targetRectLeft, targetRectTop, targetRectRight, targetRectBottom, gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.customGameGridLinesColor));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineWidth);
        offscreenCanvas.drawRect(targetRectLeft, targetRectTop, targetRectRight, targetRectBottom, gridPaint);
        text = "";
        if (gamewon)
        {
            // Touch input is switched off once the level is won.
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
            // Strips the ".0" that String.valueOf(double) leaves on whole numbers, so 12.0 shows
            // as "12". Values printed in exponent form, such as "1.0E10", keep their text.
            if (targetstring.substring(targetstring.length()-2, targetstring.length()).equals(".0"))
            {
                targetstring = targetstring.substring(0, targetstring.length()-2);
            }

            // The amount still needed to reach the target. Example: target 20 with a sum of 7
            // shows 13.
            String displaysum = String.valueOf(targetnumber-sum);
            if (displaysum.substring(displaysum.length()-2, displaysum.length()).equals(".0"))
            {
                displaysum = displaysum.substring(0, displaysum.length()-2);
            }
            // With nothing selected, the target itself is shown as the remainder. "numbers" is
            // plural only while more than one pick is left.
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
            // Shows the expression and its value, for example "+3*+4=12", with a trailing ".0"
            // dropped.
            sumstring = this.sum + "=" + String.valueOf(sum);
            if (sumstring.substring(sumstring.length() - 2, sumstring.length()).equals(".0"))
            {
                sumstring = sumstring.substring(0, sumstring.length() - 2);
            }
            if (!showPlusSigns)
            {
                // With plus signs hidden, the "+" after an operator and a leading "+" are removed.
                // Example: "+3*+4=12" becomes "3*4=12".
                sumstring = sumstring.replace("/+","/").replace("*+","*");
                if (sumstring.substring(0,1).equals("+"))
                {
                    sumstring = sumstring.substring(1, sumstring.length());
                }
            }
            // Display symbols only. The stored expression keeps "/" and "*".
            sumstring = sumstring.replace("/", "÷").replace("*", "x");
            // On a won level the whole sum text is replaced by a status message.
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

        // This simplifies to targetRectBottom, so the sum bar sits directly under the target bar.
        int sumRectTop = levelRectBottom + targetRectBottom - levelRectBottom;
        int sumRectLeft = levelRectLeft;
        int sumRectRight= Globals.screenWidth - levelRectLeft;
        d2 = textHeight; int sumRectBottom = (int) (6.5 * d2);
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

        // textHeight now comes from the score text, not the level text, and gridBottom below
        // depends on this value.
        textHeight = bounds.height();
        int scoreRectLeft = textHeight / 2;
        // The score bar is anchored to the bottom of the screen, above the ad banner, from 2.5h to
        // 0.5h above it.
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

        // Leaves 3h above the banner, which is the score bar plus a 0.5h gap.
        int gridBottom = Globals.screenHeight - adBannerHeight - textHeight * 3;
        int gridheight = gridBottom - gridTop;

        // The grid may use 95% of the screen width. Example: 1080 px gives 1026.
        int gridwidth = Globals.screenWidth - (int) (Globals.screenWidth/20);
        // The board is square, so its side is the smaller of the available width and height.
        // Integer division can leave a few pixels unused: 1026 / 7 gives 146 px cells, covering
        // 1022 px.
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
                    // In high contrast mode the group outlines and the cross below are drawn in
                    // black or white. Otherwise they use the grid lines colour set just above.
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
                        // Group numbers where group % 3 == 0 get no outline. Neither do negative
                        // groups other than -1, because Java's % keeps the sign.
                        if (grid[x][y].group % 3 == 1)
                        {
                            // The outline is inset by 1/13 of the cell. A 130 px cell gives a 10
                            // px inset.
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

                            // The octagon's corners are cut at a quarter of the inset square. For
                            // a 110 px square, each edge has a straight run of 55 px.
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
                    // A cell marked wrong gets a corner-to-corner cross over the full cell, in the
                    // current paint colour.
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
                    // Text colour is chosen in order: red for negative ungrouped cells (when
                    // enabled), then the high contrast override, then the selected colour. Each
                    // later step overrides the earlier ones.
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
                    if (grid[x][y].romanNumerals)
                    {
                        // The sign is added separately, because the numeral is built from the
                        // absolute value.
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
                    // Zero and negative values get no plus sign. The operator prefix is added
                    // after the sign, giving for example "x+5" or "÷-3".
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
                    // Trimmed before measuring, so the centring uses only the visible glyphs.
                    cellText = cellText.trim();
                    gridPaint.getTextBounds(cellText, 0, cellText.length(), bounds);
                    int width = bounds.width();
                    int height = bounds.height();
                    gridPaint.setStrokeWidth(1);
                    // The bounds' exact centre is subtracted from the cell centre to centre the
                    // glyphs in both directions. Example: a 100 px cell at x = 2 with a 20 px
                    // border centres the text on 20 + 200 + 50 = 270.
                    offscreenCanvas.drawText(cellText, gridLeftBorder + (float)x * gridsquaresize + gridsquaresize / 2.0F - (bounds.exactCenterX()), gridTopBorder + y * gridsquaresize + gridsquaresize - gridsquaresize / 2.0F - (bounds.exactCenterY()), gridPaint);
                }
            }
        }

        // Nothing appears on screen until the finished bitmap is handed to the view.
        ImageView view = findViewById(R.id.mainView);
        view.setImageBitmap(offscreenBitmap);

        long endTime = System.nanoTime();

        Log.v("ADDLED", "showGrid finish");

        // Nanoseconds divided by 1,000,000 gives the time in milliseconds.
        Log.v("ADDLED", "showGrid took " + String.valueOf((endTime - startTime)/1000000) + "");
    }

}

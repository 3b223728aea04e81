package au.com.lorbelor.addled;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Random;

/**
 * Holds the settings of the current level. setLevelParameters fills them in from majorLevel, and
 * every case assigns every level field, so nothing carries over from the previous level when
 * majorLevel is in range.
 */
public class MainActivity extends AppCompatActivity {

    // Minimum and maximum target number
    int mintarget;
    /**
     * Every level keeps maxtarget >= mintarget. Random.nextInt throws IllegalArgumentException
     * when its bound, maxtarget - mintarget + 1, is zero or negative.
     */
    int maxtarget;

    // Target = number that player needs to reach
    double targetnumber;

    // Minimum and maximum that a grid square can contain
    int minsquare;
    /**
     * Every level keeps 1 <= minsquare <= maxsquare.
     */
    int maxsquare;

    // Grid size: X columns by X rows
    int gridsize;

    // How many squares make up a single solution
    int numberspertarget;

    // -------------------- GAME -------------------- //
    // Operations enabled for the current level
    Boolean useNegative;
    /**
     * These are boxed Booleans. They stay null until setLevelParameters has run with a level in
     * range, and testing one in a condition before that throws NullPointerException on unboxing.
     */
    Boolean useDivision;
    Boolean useMuliplication;
    Boolean useRomanNumerals;

    // Major game level
    int majorLevel;

    // Number of grid squares used for solutions (a whole multiple of numberspertarget)
    int gridsquaresforgame;

    /**
     * This must be assigned before setLevelParameters runs for any level but the first, because
     * every case after case 1 draws the target from it.
     */
    Random r;

    /**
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

            // Level 1 has mintarget equal to maxtarget, so the target is a fixed 10 and no draw is
            // made; r is not touched here. With a 2x2 grid and 2 squares per target, all 4 squares
            // are used: 4 / 2 * 2 = 4.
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

            case 2:
                mintarget = 10;
                maxtarget = 15;
                // nextInt(n) returns 0 to n - 1, so nextInt(15 - 10 + 1) + 10 gives 10 to 15
                // inclusive, six possible targets. The whole-number result is widened into the
                // double targetnumber.
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                // For a 3x3 grid with 3 squares per target, 9 / 3 * 3 = 9, so every square belongs
                // to a solution.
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
                // For a 5x5 grid with 3 squares per target, 25 / 3 = 8 by integer division, times
                // 3 = 24, so one square is left outside the solutions.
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

            case 6:
                mintarget = 10;
                maxtarget = 15;
                targetnumber = r.nextInt((maxtarget - mintarget) + 1) + mintarget;
                minsquare = 1;
                maxsquare = 10;
                numberspertarget = 3;
                gridsize = 3;
                // Negative numbers start here and the grid drops back to 3x3. Up to level 26 each
                // new mix of operations starts on a smaller grid than the level before it:
                // multiplication at level 11 on 3x3, division at level 16 on 4x4, negatives with
                // multiplication at level 21 on 4x4, and all three at level 26 on 6x6.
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

            case 11:
                mintarget = 15;
                maxtarget = 20;
                // This is the same inclusive range formula as the earlier levels with the operands
                // swapped. 15 + nextInt(6) gives 15 to 20.
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                numberspertarget = 3;
                minsquare = 1;
                maxsquare = 10;
                gridsize = 3;
                // Negatives are off from level 11 to level 20 while multiplication and then
                // division come in. They return at level 21.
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

            case 16:
                mintarget = 20;
                maxtarget = 25;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                maxsquare = 10;
                // From level 16 a solution takes 4 squares. A 4x4 grid gives 16 / 4 * 4 = 16, so
                // every square is used.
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
                // For an 8x8 grid with 4 per target, 64 / 4 * 4 = 64, so no square is left over.
                gridsize = 8;
                useNegative = false;
                useDivision = true;
                useMuliplication = true;
                useRomanNumerals = false;
                break;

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
                // For a 9x9 grid with 4 per target, 81 / 4 = 20, times 4 = 80, so one square is
                // left over.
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

            case 31:
                mintarget = 30;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 1;
                // Square values widen to 1..20 and the target range to 30..50, so the draw is
                // nextInt(21) with 21 possible targets.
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
                // Roman numerals are enabled from level 36. Levels 36 to 40 set every field to the
                // same values and differ only in the random target drawn.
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

            case 41:
                // From level 41 mintarget drops from 30 to 25 (26 possible targets) while
                // minsquare rises from 1 to 10, and a solution takes 5 squares.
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
                // For an 11x11 grid with 5 per target, 121 / 5 = 24, times 5 = 120, so one square
                // is left over.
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

            case 46:
                mintarget = 25;
                maxtarget = 50;
                targetnumber = mintarget + r.nextInt((maxtarget - mintarget) + 1);
                minsquare = 10;
                maxsquare = 30;
                numberspertarget = 5;
                // For a 16x16 grid with 5 per target, 256 / 5 = 51, times 5 = 255, so one square
                // is left over.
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
                // This is the largest grid: 20x20 = 400 squares, all used since 400 / 5 * 5 = 400.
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
}

package au.com.lorbelor.addled;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class MainActivity extends AppCompatActivity {
    public static Context mainContext;
    Dialog cheatDialog;
    int coinTotal;
    int gridsize;
    Dialog hintDialog;
    int majorLevel;
    int minorLevel;
    int numberspertarget;
    int numgroups;
    String postfixSum;
    int score;
    Dialog solverDialog;

    gridCell grid[][] = new gridCell[50][50];

    ArrayList<String> selections = new ArrayList<>();
    ArrayList<coordinate> selectionsCoordinates = new ArrayList<>();
    ArrayList<String> availableGroupNumbers = new ArrayList<>();
    ArrayList<String> formulas = new ArrayList<>();
    ArrayList<String> answers = new ArrayList<>();
    Boolean gamewon;
    int largestMajorLevel;
    Boolean solverRunning;
    Boolean stopSolver;
    ArrayList<String> groupContents;
    ArrayList<String> groupPermutations;

    /**
     * Marks every cell of each group whose contents match no unused answer. Answers come from
     * solutionGroup, the player's groups from group, and each answer can be claimed by one group
     * only.
     */
    public void markInvalidGroups(Boolean showResult) {

        Log.v("ADDLED", "grid groups at start of markInvalidGroups");
        String gridGroups;
        // This dump reads grid[x][y] while the rest of the method reads grid[y][x]. Both loops
        // span 0..gridsize, so every cell is visited either way.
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
        // Solution groups are numbered 0..numgroups-1, and one answer string is built for each, in
        // the same order.
        for (int findAnswerGloop = 0; findAnswerGloop < numgroups; findAnswerGloop++) {
            String gridEntry = "";
            String answer = "";
            for (int x = 0; x <= gridsize; x++) {
                for (int y = 0; y <= gridsize; y++) {
                    if (grid[y][x].solutionGroup == findAnswerGloop) {
                        gridEntry = "";
                        // "*" replaces "/" when both flags are set, and positive values get a "+"
                        // sign. So 4 multiplied gives "*+4", -3 divided gives "/-3", and an
                        // unflagged 0 gives "0".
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

            // Trimming drops the trailing space, so the answer has single spaces between entries
            // and none at the ends, the same shape as a stripped permutation string.
            answers.add(answer.trim());
        }


        Log.v("ADDLED", "answers = " + answers);

        // Old marks are cleared first so that only groups failing this pass end up marked.
        for (int x = 0; x <= gridsize; x++) {
            for (int y = 0; y <= gridsize; y++) {
                grid[y][x].markedWrong = false;
            }
        }

        Log.v("ADDLED", "markInvalidGroups 2");


        for (int gloop = 0; gloop < numgroups; gloop++) {

            Log.v("ADDLED", "markInvalidGroups 3 - gloop=" + gloop + " numgroups=" + numgroups + " gridsize=" + gridsize);

            // groupContents and groupPermutations are only cleared here, never created, so both
            // must exist before this method runs.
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

            // A group with nothing left after zero removal is skipped and never marked wrong.
            if (groupContents.size() != 0) {
                // generate permutations of group that we then need to find in the list of answers
                groupPermutations.clear();
                permuteGroup(groupContents, 0);
                Log.v("ADDLED", "Permutations of group = " + groupPermutations + " size = " + groupPermutations.size());

                Boolean permutationFound = false;
                int foundAnswerIndex = -1;
                for (int findPermutationInAnswersLoop = 0; findPermutationInAnswersLoop < groupPermutations.size(); findPermutationInAnswersLoop++) {
                    String permutationTestString = groupPermutations.get(findPermutationInAnswersLoop);
                    // Stripping brackets and commas turns a list-style string such as "[+1, *2]"
                    // into "+1 *2", which can then be compared with an answer string.
                    permutationTestString = permutationTestString
                            .replace("[", "")
                            .replace("]", "")
                            .replace(",", "");

                    for (int findAnswerInPermutationsLoop = 0; findAnswerInPermutationsLoop < answers.size(); findAnswerInPermutationsLoop++) {
                        if (permutationTestString.equals(answers.get(findAnswerInPermutationsLoop))) {
                            Log.v("ADDLED", "Permutation " + permutationTestString + " found in answers " + answers + " at index " + findAnswerInPermutationsLoop);
                            permutationFound = true;
                            foundAnswerIndex = findAnswerInPermutationsLoop;
                            // This ends only the answer scan. The permutation loop keeps going, so
                            // a later matching permutation overwrites foundAnswerIndex and only
                            // that last match is removed.
                            findAnswerInPermutationsLoop = answers.size();
                        }
                    }
                }
                if (permutationFound) {
                    // The matched answer is removed so a second identical group cannot claim it
                    // too.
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

        // With showResult false the caller can read or adjust the markedWrong flags before
        // anything is drawn.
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

            // A token counts as an operator only when it is a single character, so a negative
            // number like "-5" is pushed as an operand.
            if (idx != -1 && token.length() == 1) {
                // The right operand is on top of the stack, so it is popped first.
                Expression r = st.pop();
                Expression l = st.pop();

                int opPrec = idx / 2;
                // The left side is wrapped when it binds more loosely, or when it has equal
                // precedence under ^, which groups to the right. So "3 4 + 2 *" gives "(3 + 4) *
                // 2".
                if (l.prec < opPrec || (l.prec == opPrec && c == '^')) {
                    l.ex = '(' + l.ex + ')';
                }
                // The right side is wrapped on equal precedence for every operator except ^,
                // because the others group to the left. So "5 3 2 - -" gives "5 - (3 - 2)".
                if (r.prec < opPrec || (r.prec == opPrec && c != '^')) {
                    r.ex = '(' + r.ex + ')';
                }

                st.push(new Expression(l.ex, r.ex, token));
            } else {
                st.push(new Expression(token));
            }
        }

        // The input must be non-empty and well-formed. A missing operand makes pop throw
        // EmptyStackException.
        return st.peek().ex;
    }


    /**
     * Evaluates an infix sum with exp4j. An empty string returns 0 and an invalid or failing
     * expression returns -666.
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
                // postfixSum is updated only after a successful evaluation. Empty or failing input
                // leaves the previous value in place.
                postfixSum = e.getPostfixExpression();
            } catch (Exception e) {
                // the sum expression is invalid
                result = -666;
            }
        }
        return result;
    }

    /**
     * Each call installs new listeners. setOnClickListener replaces the previous one, so repeated
     * calls do not stack handlers.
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
                    // The coin is spent even when no invalid group is found.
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

                    // The list is non-empty here because numBadGroups > 0 needs at least
                    // numberspertarget marked cells. Index 0 is the first marked cell in scan
                    // order.
                    int groupToRemove = Integer.parseInt(invalidGroupNumbers.get(0));
                    Log.v("ADDLED", "group to remove number is  " + groupToRemove);

                    // keep only the chosen group marked wrong
                    for (int displayOuterLoop = 0; displayOuterLoop <= gridsize; displayOuterLoop++) {
                        for (int displayInnerLoop = 0; displayInnerLoop <= gridsize; displayInnerLoop++) {
                            if (grid[displayInnerLoop][displayOuterLoop].group == groupToRemove) {
                                // The chosen group is also deselected so its cells show as marked
                                // wrong.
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
                    hintDialog.hide();
                    showGrid();
                    // markInvalidGroups has already left every invalid group marked, so redrawing
                    // the grid shows all of them.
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


    private void showCheatDialog() {

        Button solveButton = cheatDialog.findViewById(R.id.solveButton);
        solveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.hide();
                // The flags are set before the task starts, and stopSolver is reset so an earlier
                // stop request does not end this run.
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
                Boolean show = true;
                // Passing true redraws the grid with every invalid group marked.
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
        // The labels start at "1" but levels are stored by spinner position. Label "1" is
        // majorLevel 0.
        for (int loop = 1; loop <= largestMajorLevel; loop++) {
            majorLevelList.add(String.valueOf(loop));
        }

        ArrayAdapter<String> majorLevelStringArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, majorLevelList);
        majorLevelStringArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        majorLevelSpinner.setAdapter(majorLevelStringArrayAdapter);


        final Spinner minorLevelSpinner = (Spinner) cheatDialog.findViewById(R.id.minorLevelSpinner);
        minorLevelSpinner.setSelection(Integer.MIN_VALUE);
        List<String> minorLevelList = new ArrayList<String>();
        // Minor labels run 0..9, so the position equals the value shown.
        for (int loop = 0; loop < 10; loop++) {
            minorLevelList.add(String.valueOf(loop));
        }

        ArrayAdapter<String> minorLevelStringArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, minorLevelList);
        minorLevelStringArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        minorLevelSpinner.setAdapter(minorLevelStringArrayAdapter);
        // Both positions must fall inside the lists just built: minorLevel 0..9 and majorLevel
        // 0..largestMajorLevel-1.
        minorLevelSpinner.setSelection(minorLevel);
        majorLevelSpinner.setSelection(majorLevel);

        Button cheatStartButton = (Button) cheatDialog.findViewById(R.id.startButton);
        cheatStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cheatDialog.dismiss();
                // Positions are stored directly, giving zero-based levels.
                majorLevel = majorLevelSpinner.getSelectedItemPosition();
                minorLevel = minorLevelSpinner.getSelectedItemPosition();
                gamewon = false;
                selections.clear();
                selectionsCoordinates.clear();
                // A fresh level starts at a score of 100 with no selections.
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


    private void setupSolveStatsDialog() {
        // let the user stop a running solver
        Button stopSolverButton = solverDialog.findViewById(R.id.stopButton);
        stopSolverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only sets the flag. Nothing here ends the running task directly.
                stopSolver = true;
            }
        });

    }

    /**
     * The tolerance applies only above the floor. 3.000001 gives a difference of 0.000001 and
     * counts as whole, while 2.999999 gives 0.999999 and does not.
     */
    public boolean isDoubleInt(double d) {
        double difference = Math.abs(d - Math.floor(d));
        return difference < 0.00001;
    }
}

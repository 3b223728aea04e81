package au.com.lorbelor.addled;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
	public static Context mainContext;
	/**
	 * The grid is a fixed 50 by 50 array indexed as grid[x][y], column first, so gridsize must not
	 * exceed 50.
	 */
	gridCell grid[][] = new gridCell[50][50];
	int gridsize;                            // the horizontal and vertical size of the grid.
	/**
	 * Entry i is the text form of the i-th valid square in row-major order. Every index in the
	 * search lists refers to a position in this list.
	 */
	ArrayList<String> convertedGrid;
	long solverStartMs, solverFinishMs;
	int gridsquaresforgame, numberspertarget, numgroups;
	int    groupcolors[];
	Double totalCombinations;
	double targetnumber, total;
	/**
	 * These are boxed Booleans, and the search unboxes stopSolver and solvedGrid, so a null
	 * throws. stopSolver must be assigned before the solver task starts.
	 */
	Boolean solvedGrid, stopSolver, solverRunning;
	gridCell solveArray[];
	Dialog solverDialog;
	String savedFileName;
	Bitmap offscreenBitmap;
	Locale defaultLocale;

	/**
	 * Runs an exhaustive search that splits the valid squares into groups of numberspertarget
	 * squares. Each group's expression, in some order, must evaluate to targetnumber.
	 */
	private class GridSolverTask extends AsyncTask<Void, Integer, Void> {
		ArrayList<Integer> combosBeforeSearch;
		int callsToFindSubsets, callsToPermuteSubset, evalsSkipped, evalsDone;
		long combosSkipped;
		ArrayList<String> badSums, goodSums;
		String sum, solutionString;

		private GridSolverTask() {
			combosBeforeSearch = new ArrayList<>();
			badSums = new ArrayList<>();
			goodSums = new ArrayList<>();
		}

		/**
		 * The cache key is the concatenated text in list order, so every ordering of the same
		 * squares is a separate key. Both caches are searched linearly and grow for the whole run.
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
		 * Tries every ordering of rearrays in place. Each permutation reaches k == size - 1
		 * exactly once, so three squares give six checks.
		 */
		public void permuteSubset(ArrayList<Integer> rearrays, int k, ArrayList<Integer> solvedNumbers) {

			// Generate the permutations of the subset in rearrays
			callsToPermuteSubset++;

			if ((!solvedGrid) && (!stopSolver)) {
				for (int i = k; i < rearrays.size(); i++) {
					Collections.swap(rearrays, i , k);
					permuteSubset(rearrays, k + 1, solvedNumbers);
					// Swapping back restores the list after each branch; without it the loop at
					// this depth would skip or repeat orderings.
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
						// All squares have been placed in groups only when solvedNumbers holds
						// every index.
						if (solvedNumbers.size() == combosBeforeSearch.size()) {
							// we have found the last group - the solution is complete.
							solvedGrid = true;
							// output solution
							for (int i = 0; i < gridsquaresforgame; i++) {
								int square = solvedNumbers.get(i);
								int y = i / gridsize;              // which row
								int x = i % gridsize;              // which col
								// A square's group is its position in solvedNumbers divided by the
								// group size. With 3 per group, position 7 gives group 2.
								int group = solvedNumbers.indexOf(i) / numberspertarget;
								grid[x][y].group = group;
								grid[x][y].color = groupcolors[group];
							}

						} else {
							// let's recursively findSubsets of the next group.
							// remove the numbers of the groups we already solved from the remaining combos
							remainingCombos = new ArrayList<>();
							boolean removeIt;
							// Builds the squares not yet placed in a group, so each index is used
							// exactly once across groups.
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
							// This drops exactly the group appended above, which relies on the
							// deeper search returning solvedNumbers to the same size.
							for (int i = 0; i < numberspertarget; i++) {
								solvedNumbers.remove(solvedNumbers.size()-1);
							}
						}
					} else {
						// count the combinations skipped by abandoning this branch of the permutations
						int hereAndDeeper = numgroups - (solvedNumbers.size()/numberspertarget) - 1;
						if (hereAndDeeper > 0) {
							// With 4 groups and one group already placed, hereAndDeeper is 2 and
							// 2! = 2 is added.
							int combosRemoved = (int) factorial(hereAndDeeper);
							combosSkipped  += combosRemoved;
						}
					}
				}
			}
		}

		/**
		 * Generates every combination of lengthSought indices from remaining, keeping their order.
		 * The first call includes remaining[0] and the second leaves it out. For [0,1,2] with
		 * length 2 this gives [0,1], [0,2] and [1,2].
		 */
		private void findSubsets(ArrayList<Integer> previousEntry, ArrayList<Integer> remaining, int lengthSought, ArrayList<Integer> solvedNumbers) {

			// Recursively generate subsets of a given length.
			callsToFindSubsets++;
			// Progress is published only every 5000 calls to limit work on the UI thread.
			if ((callsToFindSubsets % 5000 ) == 0) {
				solutionString = solvedNumbers.toString();
				publishProgress((int) solverStartMs, callsToFindSubsets, callsToPermuteSubset, evalsDone, evalsSkipped);
			}
			if ((!solvedGrid) && (!stopSolver)) {
				if (lengthSought == 0) {
					permuteSubset(previousEntry, 0, solvedNumbers);
				} else {
					// No indices are left to fill the combination, so this branch ends.
					if (remaining.size() == 0) {
						return;
					}

					int toAdd = remaining.get(0);
					ArrayList<Integer> nextFewInTheList = new ArrayList<Integer>();
					for (int i = 1; i < remaining.size(); i++) {
						nextFewInTheList.add(remaining.get(i));
					}

					// A copy is built so that the following call, which leaves this index out,
					// still sees the unchanged previousEntry.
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


		public void solveGridVersion5() {
			int x, y, index;
			ArrayList<Integer> remainingCombos;

			solverStartMs = SystemClock.uptimeMillis();
			combosSkipped = 0;

			// list the index of every grid square.
			remainingCombos = new ArrayList<>();
			combosBeforeSearch.clear();
			// Squares are numbered 0 to gridsquaresforgame - 1, matching the positions in
			// convertedGrid.
			for (int i = 0; i < gridsquaresforgame; i++) {
				remainingCombos.add(i);
				combosBeforeSearch.add(i);
			}

			// put values from the gridDialog grid into Strings for evaluation.
			convertedGrid.clear();
			// The number of valid cells must not exceed gridsquaresforgame, or solveArray
			// overflows.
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
						// If both flags are set, "*" replaces "/".
						if (solveArray[index].divided) item = "/";
						if (solveArray[index].multiplied) item = "*";
						// Only positive values get an explicit "+". Negative values already carry
						// "-", and zero gets no sign. For example, 5 multiplied gives "*+5", and
						// -3 gives "-3".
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
			// The caches are keyed on text built from the grid values, so they must not carry over
			// between runs.
			badSums.clear();
			goodSums.clear();

			toContain.clear();
			// The dialog is shown with zero counts before the first 5000 calls.
			publishProgress((int) solverStartMs, callsToFindSubsets, callsToPermuteSubset, evalsDone, evalsSkipped);
			findSubsets(iteration, remainingCombos, numberspertarget, toContain);

			solverFinishMs = SystemClock.uptimeMillis();
		}

		@Override
		protected void onPreExecute() {
			// This is the denominator of the percentage shown in the progress dialog.
			totalCombinations = factorial(gridsquaresforgame);
			setupSolveStatsDialog();
			displayDialog("solverDialog"); }

		@Override
		protected Void doInBackground(Void... ignore) {
			solveGridVersion5();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Long deltaMS;
			float calcsPerSecond;

			deltaMS = SystemClock.uptimeMillis() - progress[0];
			// Formats as hours, minutes mod 60 and seconds mod 60. For example, 3,725,000 ms gives
			// 01:02:05.
			String deltatime = String.format("%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(deltaMS),
					TimeUnit.MILLISECONDS.toMinutes(deltaMS) -
							TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(deltaMS)),
					TimeUnit.MILLISECONDS.toSeconds(deltaMS) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(deltaMS))
			);


			// progress[2] is the count of permuteSubset calls, which is treated as the number of
			// combinations checked.
			calcsPerSecond = (float) progress[2] / deltaMS * 1000;
			TextView statsTextView = (TextView) solverDialog.findViewById(R.id.statsTextView);

			// Scientific notation keeps very small percentages readable.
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
			// This runs on the UI thread after the search has returned, whether or not a solution
			// was found.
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
				// The dialog cannot be cancelled; it closes only through the OK button.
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

	private class ReplaySharer extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected Void doInBackground(Void... arg0) {
			// The timestamp has one-second resolution, so two saves within the same second get the
			// same name.
			String fileName = "ADDLED_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".MP4";
			//noinspection ResultOfMethodCallIgnored
			new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ADDLED").mkdirs();
			File targetfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ADDLED" + File.separator, fileName);
			Log.v("ADDLED", "Movie will be saved as " + fileName);
			// This asks the media scanner to index the file so that it appears in the gallery.
			Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scan.setData(Uri.fromFile(targetfile));
			getApplicationContext().sendBroadcast(scan);
			if ( dialog.isShowing()) {
				dialog.dismiss();
			}
			// onPostExecute reads this value, and it runs only after doInBackground returns.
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


	private class ImageSharer extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected Void doInBackground(Void... arg0) {
			String fileName = "ADDLED_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".PNG";
			//noinspection ResultOfMethodCallIgnored
			new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ADDLED").mkdirs();
			File targetfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ADDLED" + File.separator, fileName);
			Log.v("ADDLED", "Image will be saved as " + fileName);
			try {
				FileOutputStream out = new FileOutputStream(targetfile);
				// For PNG the quality argument is ignored because the format is lossless. A second
				// save in the same second overwrites the earlier file.
				offscreenBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The scan is still requested if writing failed, because the exception above is only
			// printed.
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

	class coordinate {
		int x,y;
	}

	/**
	 * The Boolean fields stay null until they are assigned, and unboxing valid during solving
	 * would throw.
	 */
	class gridCell {
		int value;
		Boolean markedWrong, checking, valid;
		Boolean selected, multiplied, divided, romanNumerals;
		int group, solutionGroup, color;
		int xcell, ycell;
	}

	class scoreClass {
		int retries, score;
		long fastestTime;
	}

}

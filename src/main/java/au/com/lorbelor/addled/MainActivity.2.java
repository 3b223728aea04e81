package au.com.lorbelor.addled;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    int largestMajorLevel;
    int minorLevels;

    public static Context mainContext = null;

    ArrayList<String> groupPermutations;

    class scoreClass
    {
        int score;
        int retries;
        long fastestTime;
    }

    int majorLevel;
    int minorLevel;
    int levelPack;
    int score;
    int coinTotal;

    Boolean kidsModeBoy;
    Boolean kidsModeGirl;
    Boolean showEinstein;

    Boolean showPlusSigns;
    Boolean zoomSquares;
    Boolean redNegatives;
    Boolean lighterGridColors;
    Boolean touchEnabled;
    Boolean soundOn;

    Boolean enableSpeech;

    Boolean highContrast;
    Boolean gamewon;
    Boolean redoingLevel;
    Boolean stopDoubleTouch;

    Boolean updateXFromYStat;

    Boolean hapticFeedback;

    Boolean paidForAdRemoval;
    Boolean paidForLevelPack2;
    Boolean paidForLevelPack3;
    Boolean paidForLevelPack4;
    Boolean paidForLevelPack5;
    Boolean paidForLevelPack6;
    Boolean paidForLevelPack7;
    Boolean paidForLevelPack8;
    Boolean paidForLevelPack9;
    Boolean paidForLevelPack10;

    scoreClass[][] scores;

    private long levelStartMs;
    private long levelElapsedMs;

    Dialog endLevelDialog;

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

        if (grantResults[0] == -1 ) //permission denied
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

    public void showEndLevelDialog()
    {
        String StatisticsText = "";

        Button replayButton = endLevelDialog.findViewById(R.id.replayButton);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        SaveSettings();

        if (score==100) {
            StatisticsText = "Your score was a perfect 100!!\n\n";
        }
        else
        {
            StatisticsText = "Your score was "+String.valueOf(score)+" out of 100.\n\n";
        }

        DateFormat formatter = new SimpleDateFormat("mm:ss.SSS");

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

        String rHex = Integer.toHexString((int)r);
        String gHex = Integer.toHexString((int)g);
        String bHex = Integer.toHexString((int)b);

        if (rHex.length()==1) rHex = "0"+rHex;
        if (gHex.length()==1) gHex = "0"+gHex;
        if (bHex.length()==1) bHex = "0"+bHex;

        return "#"+rHex+gHex+bHex;
    }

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

        if (r <= 0.04045)
            r = r / 12;
        else
            r = (float) Math.pow((r + 0.055) / 1.055, 2.4);

        if (g <= 0.04045)
            g = g / 12;
        else
            g = (float)Math.pow((g + 0.055) / 1.055, 2.4);

        if (b <= 0.04045)
            b = b / 12;
        else
            b = (float)Math.pow((b + 0.055) / 1.055, 2.4);

        //--------- XYZ to Lab --------------//
        X = r * 0.436052025f + g * 0.385081593f + b * 0.143087414f;
        Y = r * 0.222491598f + g * 0.716886060f + b * 0.060621486f;
        Z = r * 0.013929122f + g * 0.097097002f + b * 0.714185470f;

        xr = X / Xr;
        yr = Y / Yr;
        zr = Z / Zr;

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
}

// Replacement for the Appirater library, which no reachable registry serves: it counts the app's
// launches and, once enough launches and days have passed, asks the player for a rating.
package com.galsavio.code;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches in private shared preferences, recording the first launch time, and once at
 * least seven launches and three days have passed, shows a rating dialog on every launch. Rate
 * opens the store page and No stop future prompts, while Remind later resets both counters.
 */
public class Appirater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static void appLaunched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        int launches = prefs.getInt("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putInt("launch_count", launches).putLong("date_firstlaunch", firstLaunch).apply();

        if (launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            new AlertDialog.Builder(context)
                    .setTitle("Rate this game")
                    .setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                            prefs.edit().putBoolean("dontshowagain", true).apply();
                        }
                    })
                    .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().remove("launch_count").remove("date_firstlaunch").apply();
                        }
                    })
                    .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean("dontshowagain", true).apply();
                        }
                    })
                    .show();
        }
    }
}

/*
 * Drives MainActivity under Robolectric the way a player would: it starts the activity, picks a
 * level in the dialog, taps digit keys and the check button, and reads the secret code back from
 * the last log entry tagged "Code". Each test then checks the board (fields, rows of lights,
 * clock, end text) or the stored preferences for best times and the rating prompt. After a click
 * whose effect is posted to the main thread, idle() has to run before asserting, so the queued
 * work has happened.
 */
package com.galsavio.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavio.code.list.CodeLine;
import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * View ids of a row's four hint lights, left to right; assertRow compares light i against
     * LIGHTS[i].
     */
    private static final int[] LIGHTS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
    /**
     * Drawable ids a light can show: G for a digit in its place, Y for a code digit in another
     * place, N for neither, as scoreCountsDigitsInPlaceThenOtherDigitsOfTheCode shows.
     */
    private static final int G = R.drawable.ampel_gruen;
    private static final int Y = R.drawable.ampel_gelb;
    private static final int N = R.drawable.ampel_grau;

    // Helpers: the app is started and played as a player does, and the code is read from its log.

    private static void idle() {
        // Runs every task waiting on the main looper, so dialogs, new codes and clock updates have
        // taken effect before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; every call is a
        // fresh launch, which the rating counter also counts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static MainActivity choose(MainActivity activity, int levelButton) {
        // Clicks a level button in the most recently shown dialog, so the level dialog must be the
        // latest one; the activity is handed back so calls can nest as choose(start(), ...).
        ShadowDialog.getLatestDialog().findViewById(levelButton).performClick();
        idle();
        return activity;
    }

    private static int[] code() {
        // Each new code is logged under this tag, so the last entry is the current code; with
        // nothing logged yet, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Code");
        String code = logs.get(logs.size() - 1).msg;
        int[] digits = new int[4];
        for (int i = 0; i < 4; i++) {
            // Subtracting '0' turns a character into its digit, e.g. a message "3152" gives {3, 1,
            // 5, 2}; only the first four characters are read.
            digits[i] = code.charAt(i) - '0';
        }
        return digits;
    }

    private static void type(MainActivity activity, int... digits) {
        for (int digit : digits) {
            // A key is found by its tag, the digit as a string; a digit with no key, such as 7 on
            // the six-key board, gives null and a NullPointerException here.
            activity.findViewById(R.id.layout_buttons).findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    private static void guess(MainActivity activity, int... digits) {
        // Digits go into the fields starting at the active one; with fewer than four fields
        // filled, check leaves the board unchanged.
        type(activity, digits);
        activity.findViewById(R.id.button_check).performClick();
    }

    // A guess of the code's own digits, none in place
    private static void miss(MainActivity activity) {
        // The code's digits are distinct, so swapping each pair moves every digit and scores four
        // yellows without winning; code() is read, so a level must already be chosen.
        int[] c = code();
        guess(activity, c[1], c[0], c[3], c[2]);
    }

    private static void win(MainActivity activity) {
        // The miss comes first because a full hit on the very first guess draws a new code instead
        // of winning; the second guess re-reads code(), which is still the same.
        miss(activity);
        guess(activity, code());
    }

    private static int res(Drawable drawable) {
        // Robolectric records the resource a drawable was created from, so images are compared by
        // drawable id instead of by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int image(View parent, int id) {
        return res(((ImageView) parent.findViewById(id)).getDrawable());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListAdapter rows(MainActivity activity) {
        // Tests compare this adapter by identity, so the same instance before and after a check
        // means no rows were rebuilt.
        return ((ListView) activity.findViewById(R.id.listview_codelines)).getAdapter();
    }

    /**
     * guess counts from 0; round is the expected badge drawable for that row and lights the four
     * expected light drawables, left to right.
     */
    private static void assertRow(MainActivity activity, int guess, int round, int... lights) {
        View row = rows(activity).getView(guess * 2, null, null);
        assertEquals(round, image(row, R.id.position));
        for (int i = 0; i < 4; i++) {
            assertEquals("light " + (i + 1), lights[i], image(row, LIGHTS[i]));
        }
    }

    /**
     * Each digit must lie in 1..highest and differ from every earlier one, each pair compared
     * once; e.g. {2, 5, 5, 1} fails at i = 2, j = 1.
     */
    private static void assertDistinctIn(int[] code, int highest) {
        for (int i = 0; i < 4; i++) {
            assertTrue(code[i] >= 1 && code[i] <= highest);
            for (int j = 0; j < i; j++) {
                assertNotEquals(code[i], code[j]);
            }
        }
    }

    /**
     * A finished game: the result text is up, the digit keys are hidden so no more input is taken,
     * and the clock no longer advances.
     */
    private static void assertOver(MainActivity activity, int textId) throws InterruptedException {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text).getVisibility());
        assertEquals(activity.getString(textId), text(activity, R.id.text));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_buttons).getVisibility());
        assertClockStands(activity);
    }

    /**
     * The clock counts tenths of a second (754 shows as 1:15:4), so in 250 ms a running clock
     * moves past 0:00:0; an unchanged text after the wait means it has stopped.
     */
    private static void assertClockStands(MainActivity activity) throws InterruptedException {
        String time = text(activity, R.id.time);
        Thread.sleep(250);
        idle();
        assertEquals(time, text(activity, R.id.time));
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; "UserInfo" holds the best times and "appirater" the rating
        // counters.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    // The game as a player plays it

    @Test
    public void startOpensLightBoardWithLevelDialog() {
        // Before a level is picked the board has keys 1 to 6 only, the level dialog is up, this
        // first launch is counted once, and the stub interstitial is loaded at once.
        MainActivity activity = start();
        assertNotNull(activity.findViewById(R.id.button_6));
        assertNull(activity.findViewById(R.id.button_7));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_light));
        assertEquals(1, prefs("appirater").getInt("launch_count", 0));
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void levelChoiceBuildsItsBoardWithFreshCodeAndDialogShowsStoredBestTime() {
        // 754 tenths of a second shows as 1:15:4; only the light level has a stored time, so the
        // hard label stays GONE.
        prefs("UserInfo").edit().putInt("BestTime", 754).apply();
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Best time (1:15:4)", ((TextView) dialog.findViewById(R.id.besttime_light)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.besttime_light).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.besttime_hard).getVisibility());

        // Hard gives keys up to 9 and a code of distinct digits 1 to 9; light rebuilds the six-key
        // board with a new code from 1 to 6.
        choose(activity, R.id.button_hard);
        assertNotNull(activity.findViewById(R.id.button_9));
        assertDistinctIn(code(), 9);

        // New game brings the level dialog back only after idle, so choose() must wait for it.
        activity.findViewById(R.id.button_new).performClick();
        idle();
        choose(activity, R.id.button_light);
        assertNull(activity.findViewById(R.id.button_7));
        assertDistinctIn(code(), 6);
    }

    @Test
    public void digitFillsActiveFieldMovesOnAndHidesItsKeyUntilFieldIsTapped() throws InterruptedException {
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = choose(controller.get(), R.id.button_light);
        // Typing 2 stores "2" as field 1's tag and shows typed digit 2, hides key 2 so a digit is
        // not used twice, and moves the pressed background to field 2.
        type(activity, 2);
        assertEquals("2", activity.findViewById(R.id.input_1).getTag());
        assertEquals(R.drawable.number_typed_2, image(activity.getWindow().getDecorView(), R.id.input_number_1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_layout_2).getVisibility());
        assertEquals(R.drawable.button_large_pressed, image(activity.getWindow().getDecorView(), R.id.input_background_2));

        // Tapping a filled field empties its tag and brings its key back.
        activity.findViewById(R.id.input_1).performClick();
        assertEquals("", activity.findViewById(R.id.input_1).getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_layout_2).getVisibility());

        Thread.sleep(250);
        idle();
        assertTrue(text(activity, R.id.time).matches("0:00:[1-9]"));

        // After destroy the clock must not keep ticking.
        controller.pause().stop().destroy();
        assertClockStands(activity);
    }

    @Test
    public void checkAddsScoredRowAndClearsFieldsButNotWhileAFieldIsEmpty() {
        MainActivity activity = choose(start(), R.id.button_light);
        int[] c = code();
        ListAdapter before = rows(activity);
        // Three digits leave field 4 empty, so check neither rebuilds the rows nor clears the
        // fields: the adapter and field 1's tag stay as they were.
        type(activity, c[0], c[1], c[3]);
        activity.findViewById(R.id.button_check).performClick();
        assertSame(before, rows(activity));
        assertEquals(String.valueOf(c[0]), activity.findViewById(R.id.input_1).getTag());

        // c[2] fills field 4, making c0, c1, c3, c2: two digits in place and two swapped, hence G,
        // G, Y, Y.
        guess(activity, c[2]);
        assertEquals(1, rows(activity).getCount());
        assertRow(activity, 0, R.drawable.round_01, G, G, Y, Y);
        View row = rows(activity).getView(0, null, null);
        // Row digit drawables are consecutive from tip_numer_1, so digit d is tip_numer_1 + d - 1;
        // field 4 held c[2].
        assertEquals(R.drawable.tip_numer_1 + c[0] - 1, image(row, R.id.code_1));
        assertEquals(R.drawable.tip_numer_1 + c[2] - 1, image(row, R.id.code_4));
        // A scored check empties all fields and makes field 1 active again.
        assertEquals("", activity.findViewById(R.id.input_4).getTag());
        assertEquals(R.drawable.button_large_pressed, image(activity.getWindow().getDecorView(), R.id.input_background_1));
    }

    @Test
    public void winShowsTextStopsClockAndShowsSavedBestTime() throws InterruptedException {
        MainActivity activity = choose(start(), R.id.button_light);
        // No BestTime was stored before, so this first win is saved and shown in brackets.
        win(activity);
        assertOver(activity, R.string.wintext);
        int best = prefs("UserInfo").getInt("BestTime", -1);
        assertTrue(best >= 0);
        assertEquals("(" + Utils.getTimeFormatted(best) + ")", text(activity, R.id.besttime));

        activity.findViewById(R.id.button_new).performClick();
        idle();
        // The reopened level dialog now lists that time for the light level.
        TextView label = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.besttime_light);
        assertEquals(activity.getString(R.string.besttime, Utils.getTimeFormatted(best)), label.getText().toString());
    }

    @Test
    public void tenthMissLosesAndShowsTheCode() throws InterruptedException {
        MainActivity activity = choose(start(), R.id.button_light);
        int[] c = code();
        // The game must still run before each of the ten misses; the tenth one ends it with the
        // lose text.
        for (int i = 0; i < 10; i++) {
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.text).getVisibility());
            miss(activity);
        }
        assertOver(activity, R.string.losetext);
        // On a loss the fields reveal the code, digit d shown as number_typed_1 + d - 1.
        int[] fields = {R.id.input_number_1, R.id.input_number_2, R.id.input_number_3, R.id.input_number_4};
        for (int i = 0; i < 4; i++) {
            assertEquals(R.drawable.number_typed_1 + c[i] - 1, image(activity.getWindow().getDecorView(), fields[i]));
        }
    }

    @Test
    public void newGameStartsFreshAndShowsLoadedInterstitial() throws InterruptedException {
        MainActivity activity = choose(start(), R.id.button_light);
        // A miss and a wait let the clock run, so the 0:00:0 after the new game proves it was
        // reset.
        miss(activity);
        Thread.sleep(250);
        idle();
        final boolean[] shown = {false};
        // The stub's show() calls onAdClosed at once, so this flag records that the interstitial
        // was shown between new game and the level choice.
        activity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0] = true;
            }
        });

        activity.findViewById(R.id.button_new).performClick();
        idle();
        choose(activity, R.id.button_light);
        assertTrue(shown[0]);
        assertEquals("0:00:0", text(activity, R.id.time));
        // One miss in the new game gives exactly one row, so the old rows are gone.
        miss(activity);
        assertEquals(1, rows(activity).getCount());
    }

    @Test
    public void infoOpensInfoScreenAndBackReturns() {
        MainActivity activity = start();
        // The info button starts InfoActivity by an explicit intent.
        activity.findViewById(R.id.button_info).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // The first child of the content view is a scroll container whose first child holds the
        // info text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(info.getString(R.string.info_text), ((TextView) scroll.getChildAt(0)).getText().toString());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void ratingPromptAppearsOnceLaunchesAndDaysHavePassedAndRateOpensStore() {
        // Seven launches reach the count, but the first launch was just now, under three days ago,
        // so no prompt appears.
        for (int i = 0; i < 7; i++) {
            start();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A first launch at 1 ms past the epoch is far over three days back, so the eighth launch
        // prompts.
        prefs("appirater").edit().putLong("date_firstlaunch", 1).apply();
        MainActivity activity = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());

        // Rate opens this package's store page and sets dontshowagain, so the next launch adds no
        // dialog and the latest one is still the old prompt.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.galsavio.code", store.getDataString());
        start();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void codeLineComesBackFromParcelWithItsDigitsAndHints() {
        CodeLine line = new CodeLine();
        line.setCode_1(5);
        line.setCode_2(3);
        line.setCode_3(9);
        line.setCode_4(1);
        line.setStrikes(2);
        line.setNearly(1);
        Parcel parcel = Parcel.obtain();
        line.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading, or reading would start past the written
        // data.
        parcel.setDataPosition(0);
        CodeLine back = CodeLine.CREATOR.createFromParcel(parcel);
        assertEquals(5, back.getCode_1());
        assertEquals(3, back.getCode_2());
        assertEquals(9, back.getCode_3());
        assertEquals(1, back.getCode_4());
        assertEquals(2, back.getStrike());
        assertEquals(1, back.getNearly());
    }

    // The rules behind it

    @Test
    public void scoreCountsDigitsInPlaceThenOtherDigitsOfTheCode() {
        MainActivity activity = choose(start(), R.id.button_light);
        int[] c = code();
        // A six-digit level with four distinct code digits leaves exactly two digits from 1 to 6
        // outside the code, collected here.
        int[] absent = new int[2];
        for (int digit = 1, n = 0; digit <= 6; digit++) {
            if (digit != c[0] && digit != c[1] && digit != c[2] && digit != c[3]) {
                absent[n++] = digit;
            }
        }
        // First guess: c[1] and c[0] swapped plus the two absent digits, so Y, Y, N, N; second
        // keeps c[0] and c[3] in place, so G, G, N, N. Greens come first, then yellows, then
        // greys, whatever the positions.
        guess(activity, c[1], c[0], absent[0], absent[1]);
        guess(activity, c[0], absent[0], absent[1], c[3]);
        assertRow(activity, 0, R.drawable.round_01, Y, Y, N, N);
        assertRow(activity, 1, R.drawable.round_02, G, G, N, N);
    }

    @Test
    public void firstGuessThatHitsTheWholeCodeDrawsANewOne() {
        MainActivity activity = choose(start(), R.id.button_light);
        // One more logged code shows a first-guess full hit draws a new code rather than ending
        // the game.
        int codes = ShadowLog.getLogsForTag("Code").size();
        guess(activity, code());
        assertEquals(codes + 1, ShadowLog.getLogsForTag("Code").size());
    }

    @Test
    public void digitMovesToNextEmptyFieldWrappingAroundAndNoneWhenAllAreFilled() {
        MainActivity activity = choose(start(), R.id.button_light);
        View board = activity.getWindow().getDecorView();
        // Field 3 is made active; 1 and 2 fill fields 3 and 4, then the active field wraps round
        // to field 1.
        activity.findViewById(R.id.input_3).performClick();
        type(activity, 1, 2);
        assertEquals(R.drawable.button_large_pressed, image(board, R.id.input_background_1));
        // 3 and 4 fill fields 1 and 2; with all four filled no background is pressed, and 5 lands
        // nowhere: fields keep 1 and 3, and key 5 stays visible.
        type(activity, 3, 4);
        assertEquals(R.drawable.button_large, image(board, R.id.input_background_1));
        assertEquals(R.drawable.button_large, image(board, R.id.input_background_2));
        type(activity, 5);
        assertEquals("1", activity.findViewById(R.id.input_3).getTag());
        assertEquals("3", activity.findViewById(R.id.input_1).getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_layout_5).getVisibility());
    }

    @Test
    public void bestTimeIsKeptPerLevelAndReplacedOnlyByABetterOne() throws InterruptedException {
        // A stored 0 for light can never be beaten, while any real time beats 99999 for hard.
        prefs("UserInfo").edit().putInt("BestTime", 0).putInt("BestTimeHard", 99999).apply();
        MainActivity activity = choose(start(), R.id.button_hard);
        win(activity);
        int hard = prefs("UserInfo").getInt("BestTimeHard", -1);
        assertTrue(hard < 99999);

        activity.findViewById(R.id.button_new).performClick();
        idle();
        choose(activity, R.id.button_light);
        // The light board shows the stored 0 as (0:00:0).
        assertEquals("(0:00:0)", text(activity, R.id.besttime));
        int[] c = code();
        type(activity, c[1]);
        // The wait lets the clock pass zero, so the winning light time is worse than the stored 0.
        Thread.sleep(250);
        idle();
        win(activity);
        // Light keeps 0 and hard keeps its own time: each level has its own key and only a better
        // time replaces it.
        assertEquals(0, prefs("UserInfo").getInt("BestTime", -1));
        assertEquals(hard, prefs("UserInfo").getInt("BestTimeHard", -1));
        assertEquals("(0:00:0)", text(activity, R.id.besttime));
    }

    @Test
    @Config(qualifiers = "de")
    public void germanLocaleGivesButtonsTheirGermanBackgrounds() {
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Under the de qualifier the level, new and check buttons take their German-locale
        // background drawables.
        assertEquals(R.drawable.button_wide_los, res(dialog.findViewById(R.id.button_light).getBackground()));
        assertEquals(R.drawable.button_wide_los, res(dialog.findViewById(R.id.button_hard).getBackground()));
        assertEquals(R.drawable.button_neu, res(activity.findViewById(R.id.button_new).getBackground()));
        assertEquals(R.drawable.button_bottom_los, res(activity.findViewById(R.id.button_check).getBackground()));
    }

    @Test
    public void ratingLaterCountsAnewAndNoThanksNeverAsksAgain() {
        SharedPreferences prefs = prefs("appirater");
        // With the first launch long ago, the seventh launch prompts.
        prefs.edit().putLong("date_firstlaunch", 1).apply();
        for (int i = 0; i < 7; i++) {
            start();
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Later removes both counters; the first launch is set back again so only the count holds
        // the prompt off: six launches stay silent, the seventh prompts anew.
        prefs.edit().putLong("date_firstlaunch", 1).apply();
        for (int i = 0; i < 6; i++) {
            start();
        }
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        start();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(prompt, again);

        // No thanks sets dontshowagain, so the next launch returns early and no new dialog
        // appears.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        start();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}

/*
 * Robolectric tests that open MainActivity through setup() and check its month-themed screen, the
 * quote flow, sharing, the privacy link, the notification switch, subscriptions and back, plus
 * TimeManager.isNewDay. Saved settings pick the path: with today saved as the open date the saying
 * shows at once, otherwise it waits for a tap and an interstitial ad, whose load in this document
 * finishes one second later on the main looper.
 */
package de.melsatro.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Calendar today = Calendar.getInstance();
    private final int year = today.get(Calendar.YEAR);
    private final int month = today.get(Calendar.MONTH);
    private final int day = today.get(Calendar.DAY_OF_MONTH);

    @Before
    public void storeUnpaid() {
        // The purchase lives in a static BillingClient field that outlives a test, so it is
        // cleared to start each test unsubscribed.
        BillingClient.setPurchaseForTest(null);
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches any entry of the QuoteText array, since the test cannot know which quote was picked.
     */
    private boolean isQuote(String text) {
        return Arrays.asList(context.getResources().getStringArray(R.array.QuoteText)).contains(text);
    }

    /**
     * Saves today as the open date with a fixed saying and notifications on, so the activity shows
     * that saying at once.
     */
    private void sameDayQuote() {
        Settings.settingsSave(context, year, month, day, "Saved quote", true);
    }

    @Test
    public void opensInTheMonthsThemeWithDateHeadAndBanner() {
        MainActivity activity = open();
        // Months are zero-based, so month 0 gives January and day 5 must read '5. January '
        // followed by the year.
        String monthName = new DateFormatSymbols(Locale.ENGLISH).getMonths()[month];
        assertEquals(day + ". " + monthName + " " + year, text(activity, R.id.txtDate));
        assertEquals("fonts/balpen.ttf", shadowOf(((TextView) activity.findViewById(R.id.txtDate)).getTypeface())
                .getFontDescription().getFamilyName());

        // Colour names join colorPrimaryDark and the English month, e.g. colorPrimaryDarkJanuary.
        int color = context.getColor(context.getResources().getIdentifier("colorPrimaryDark" + monthName, "color", context.getPackageName()));
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);
        assertEquals(color, value.data);
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.clCalendar).getBackground()).getColor());
        // Names follow c_<month>_<weekday> with DAY_OF_WEEK from 1 for Sunday, so a Monday in
        // March gives c_2_2.
        int head = context.getResources().getIdentifier("c_" + month + "_" + today.get(Calendar.DAY_OF_WEEK), "drawable", context.getPackageName());
        assertEquals(head, shadowOf(activity.findViewById(R.id.ivCalendarHead).getBackground()).getCreatedFromResId());
        // AdView here shows 'Ad' once loadAd runs, so this proves the banner was requested.
        assertEquals("Ad", text(activity, R.id.adView));
    }

    @Test
    public void newDayShowsAQuoteWhenTheLoadedInterstitialCloses() {
        MainActivity activity = open();
        assertEquals(context.getString(R.string.tap_for_quote), text(activity, R.id.txtCalendarText));
        // Lets the one-second interstitial load finish before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.clCalendar).performClick();
        // show() posts onAdClosed; idling runs it, after which the quote is shown and saved with
        // today as the open date.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isQuote(text(activity, R.id.txtCalendarText)));
        assertEquals(text(activity, R.id.txtCalendarText), Settings.getSaying(context));
        assertFalse(TimeManager.isNewDay(Settings.getOpenYear(context), Settings.getOpenMonth(context), Settings.getOpenDay(context)));
        assertTrue(activity.findViewById(R.id.txtShare).isClickable());
    }

    @Test
    public void tapBeforeTheInterstitialLoadsWaitsForIt() {
        MainActivity activity = open();
        // Tapped before the load finishes, the activity shows a wait dialog; one second later the
        // ad loads, the dialog closes and the quote appears.
        activity.findViewById(R.id.txtCalendarText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertTrue(isQuote(text(activity, R.id.txtCalendarText)));
    }

    @Test
    public void adFailingToLoadClosesTheWaitDialogAndTheNextTapLoadsAgain() {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = connectivityManager.getActiveNetworkInfo();
        // Without an active network the interstitial load fails; the old NetworkInfo is kept to
        // restore later.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        MainActivity activity = open();
        activity.findViewById(R.id.clCalendar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(connectivityManager).setActiveNetworkInfo(connected);
        // With the network back, this tap must start a new load, which succeeds a second later.
        activity.findViewById(R.id.clCalendar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(isQuote(text(activity, R.id.txtCalendarText)));
    }

    @Test
    public void sameDayShowsTheSavedQuoteAtOnce() {
        sameDayQuote();
        MainActivity activity = open();
        assertEquals("Saved quote", text(activity, R.id.txtCalendarText));
        assertEquals(context.getString(R.string.share), text(activity, R.id.txtShare));
    }

    @Test
    public void shareSendsTheQuote() {
        sameDayQuote();
        MainActivity activity = open();
        activity.findViewById(R.id.txtShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the saying, a blank line, then the app's name.
        assertEquals("Saved quote\n\nQuote of the Day App", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(context.getString(R.string.my_saying), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void privacyPolicyOpensThePage() {
        MainActivity activity = open();
        activity.findViewById(R.id.txtPrivacyPolicy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.quote-publisher.example/datenschutz.html", intent.getDataString());
    }

    @Test
    public void notificationSwitchSavesItsStateAndCancelsOrSetsTheAlarm() {
        sameDayQuote();
        MainActivity activity = open();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        ((CompoundButton) activity.findViewById(R.id.switchMainActivity_Notification)).setChecked(false);
        // Switching off saves only the flag, keeping the saying and open date, and cancels the
        // alarm.
        assertFalse(Settings.isNotificationEnabled(context));
        assertEquals("Saved quote", Settings.getSaying(context));
        assertEquals(day, Settings.getOpenDay(context));
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
        ((CompoundButton) activity.findViewById(R.id.switchMainActivity_Notification)).setChecked(true);
        assertTrue(Settings.isNotificationEnabled(context));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void subscriptionStateComesFromThePurchasesJson() throws Exception {
        // With purchaseState 0, the first open records the subscription; the second then starts
        // subscribed, with no banner text and a quote shown at once.
        BillingClient.setPurchaseForTest(new Purchase("{\"productId\":\"no_ad_abo\",\"purchaseState\":0}"));
        open();
        assertTrue(Subscription.hasSubscribed(context));
        MainActivity activity = open();
        assertEquals("", text(activity, R.id.adView));
        assertTrue(isQuote(text(activity, R.id.txtCalendarText)));
        assertEquals(day, Settings.getOpenDay(context));

        // A purchaseState of 1 makes the next open record the user as unsubscribed.
        BillingClient.setPurchaseForTest(new Purchase("{\"productId\":\"no_ad_abo\",\"purchaseState\":1}"));
        open();
        assertFalse(Subscription.hasSubscribed(context));
    }

    @Test
    public void backClosesTheApp() {
        MainActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void isNewDayOnlyForAnotherDate() {
        assertFalse(TimeManager.isNewDay(year, month, day));
        // day % 28 + 1 always differs from day and stays within 1 to 28, e.g. 28 gives 1 and 5
        // gives 6.
        assertTrue(TimeManager.isNewDay(year, month, day % 28 + 1));
        // Wraps December (11) to January (0), so the month always differs.
        assertTrue(TimeManager.isNewDay(year, (month + 1) % 12, day));
        assertTrue(TimeManager.isNewDay(year + 1, month, day));
        // DAY_OF_MONTH starts at 1, so day 0 is always a new day.
        assertTrue(TimeManager.isNewDay(0, 0, 0));
    }
}

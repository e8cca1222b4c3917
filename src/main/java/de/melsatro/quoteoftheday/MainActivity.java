/*
 * Shows the daily calendar page with its quote. onCreate applies a theme for the current month,
 * draws the date and header, and wires up sharing, the privacy link, the notification switch and a
 * banner ad for non-subscribers. onStart decides whether a new quote is due by comparing the
 * stored open date. Subscribers get a new random quote at once. Other users see a new quote only
 * after an interstitial ad they start by tapping the calendar has been shown and closed. The
 * showAd flag links showAd() with the ad listener's onAdLoaded, and progressDialog covers the wait
 * while the ad loads.
 */
package de.melsatro.quoteoftheday;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import de.melsatro.quoteoftheday.constants.Fonts;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

    private TextView txtDate;
    private TextView txtShare;
    private TextView txtPrivacyPolicy;
    private ImageView ivCalendarHead;
    private TextView txtCalendarText;
    private ConstraintLayout clCalendar;
    private LinearLayout adContainer;
    private Switch mNotification;
    private ProgressDialog progressDialog;

    //Admob
    private boolean showAd = false;
    /**
     * The ad is created only in onStart, on a new day for a non-subscriber; otherwise it stays
     * null, which is why showAd checks for null.
     */
    private InterstitialAd mInterstitialAd;
    private AdView adView;

    //Subscription
    private boolean subscribed;

    /**
     * setCalendarImage fills this in, so that call has to come before txtDate.setText.
     */
    private String dateString = "";

    /**
     * Handles creation of the Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init Subscriptions
        Subscription.init(this);

        // The theme is set before setContentView so that the month's style attributes apply to the
        // views being inflated.
        setTheme(getMonthTheme());

        // This reads the flag last stored in preferences. The billing query started by
        // Subscription.init finishes asynchronously, so any update it makes is seen only by later
        // reads, such as those in the click handlers.
        subscribed = Subscription.hasSubscribed(this);

        setContentView(R.layout.activity_main);
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays up until hideDialog runs after an ad loads,
        // fails, is shown or is closed.
        progressDialog.setCancelable(false);
        clCalendar = findViewById(R.id.clCalendar);
        txtCalendarText = findViewById(R.id.txtCalendarText);
        ivCalendarHead = findViewById(R.id.ivCalendarHead);

        txtCalendarText.setTypeface(Fonts.getFont(this, "fonts/balpen.ttf"));

        txtDate = findViewById(R.id.txtDate);
        txtDate.setTypeface(Fonts.getFont(this, "fonts/balpen.ttf"));

        txtShare = findViewById(R.id.txtShare);
        txtShare.setTypeface(Fonts.getFont(this, "fonts/balpen.ttf"));
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the stored quote, a blank line, then the app name followed by
                // " App".
                share(getString(R.string.my_saying), Settings.getSaying(getApplicationContext()) + "\n\n" + getString(R.string.app_name) + " App");
            }
        });
        // Sharing stays disabled until showSaying has put a quote on screen.
        txtShare.setClickable(false);

        setCalendarImage();

        txtDate.setText(dateString);

        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.quote-publisher.example/datenschutz.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Setting a click listener makes the view clickable. showSaying turns that off once a
        // quote is shown, so only a tap before a quote appears can start an ad.
        txtCalendarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Subscription.hasSubscribed(MainActivity.this)) {
                    showAd();
                }
            }
        });

        clCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Subscription.hasSubscribed(MainActivity.this)) {
                    showAd();
                }
            }
        });

        mNotification = findViewById(R.id.switchMainActivity_Notification);

        mNotification.setTypeface(Fonts.getFont(this, "fonts/balpen.ttf"));
        mNotification.setChecked(Settings.isNotificationEnabled(this));
        // The alarm is scheduled only when no alarm PendingIntent exists yet. Otherwise, each time
        // the app opened, the next notification would move to one day after that moment.
        if (!AlarmReceiver.hasAlarmIntent(this)) {
            AlarmReceiver.setAlarmManager(getApplicationContext(), mNotification.isChecked());
        }
        mNotification.setChecked(Settings.isNotificationEnabled(getApplicationContext()));

        // The listener is attached after both setChecked calls, so restoring the saved state does
        // not reschedule the alarm or rewrite settings.
        mNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlarmReceiver.setAlarmManager(getApplicationContext(), isChecked);
                // settingsSave always writes every field, so the stored open date and quote are
                // read and passed back unchanged, and only the notification flag changes.
                Settings.settingsSave(
                        getApplicationContext(),
                        Settings.getOpenYear(getApplicationContext()),
                        Settings.getOpenMonth(getApplicationContext()),
                        Settings.getOpenDay(getApplicationContext()),
                        Settings.getSaying(getApplicationContext()),
                        isChecked);

            }
        });

        // For subscribers the banner is never found or loaded.
        if (!subscribed) {
            adView = findViewById(R.id.adView);
            MobileAds.initialize(this);
            AdRequest adRequest = new AdRequest.Builder().build();
            if (adRequest != null){
                adView.loadAd(adRequest);
            }
        }

    }

    private int getMonthColor(int id) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(id, typedValue, true);
        return typedValue.data;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On first run the stored date reads as 0/0/0.
        if (TimeManager.isNewDay(
                Settings.getOpenYear(getApplicationContext()),
                Settings.getOpenMonth(getApplicationContext()),
                Settings.getOpenDay(getApplicationContext()))) {
            if (!subscribed) {
                // A fresh interstitial starts loading here, but it appears only after the user
                // taps the calendar (see showAd). The new quote is picked in onAdClosed.
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
            } else {
                setNewSaying();
                showSaying();
            }
        } else {
            // On the same day the stored quote is shown again, with no ad.
            showSaying();
        }


    }

    @Override
    public void onBackPressed() {
        // This allows us to finish all of the opened activities and exit the app
        finishAffinity();
    }

    /**
     * Picks a uniform index in [0, sayingCount), so with 365 quotes it is 0 to 364, and repeats
     * from one day to the next are possible. Saving today's date along with the quote makes later
     * starts on the same day show this quote.
     */
    private void setNewSaying() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int sayingCount = getResources().getStringArray(R.array.QuoteText).length;
        Random random = new Random();
        int sayingIndex = random.nextInt(sayingCount);
        String saying = getResources().getStringArray(R.array.QuoteText)[sayingIndex];
        Settings.settingsSave(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                saying,
                Settings.isNotificationEnabled(getApplicationContext()));
    }

    /**
     * Making the calendar views unclickable stops further ad requests once the quote is visible,
     * and sharing is enabled at the same point.
     */
    private void showSaying() {
        clCalendar.setClickable(false);
        txtCalendarText.setClickable(false);

        txtCalendarText.setText(Settings.getSaying(getApplicationContext()));

        txtShare.setPadding(0, 48, 16, 16);
        txtShare.setText(R.string.share);
        txtShare.setClickable(true);

    }

    /**
     * The drawable name combines the zero-based month with DAY_OF_WEEK, where Sunday is 1 and
     * Saturday is 7. March on a Monday gives "c_2_2". getIdentifier returns 0 when no drawable has
     * that name.
     */
    private int getWeekdayCalendarImage() {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int month = calendar.get(Calendar.MONTH);

        return getResources().getIdentifier("c_" + month + "_" + weekday, "drawable", getPackageName());

    }

    /**
     * Maps the zero-based month to a style. Any value outside 0 to 11 falls back to R.style.none.
     */
    private int getMonthTheme() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int month = calendar.get(Calendar.MONTH);

        switch (month) {
            case 0:
                return R.style.january;
            case 1:
                return R.style.february;
            case 2:
                return R.style.march;
            case 3:
                return R.style.april;
            case 4:
                return R.style.may;
            case 5:
                return R.style.june;
            case 6:
                return R.style.july;
            case 7:
                return R.style.august;
            case 8:
                return R.style.september;
            case 9:
                return R.style.october;
            case 10:
                return R.style.november;
            case 11:
                return R.style.december;
            default:
                return R.style.none;
        }

    }

    /**
     * Sets the image of the calendar
     */

    private void setCalendarImage() {

        // This stays 0 if the month is outside 0 to 11, because the switch below has no default.
        int calendarColor = 0;
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int month = calendar.get(Calendar.MONTH);
        // For the fifth of March the result is "5. ", then the march string, a space and the year.
        dateString = calendar.get(Calendar.DAY_OF_MONTH) + ". ";
        int calendarHead = getWeekdayCalendarImage();

        switch (month) {
            case 0:
                calendarColor = R.color.colorPrimaryDarkJanuary;
                dateString += getString(R.string.january);
                break;
            case 1:
                calendarColor = R.color.colorPrimaryDarkFebruary;
                dateString += getString(R.string.february);
                break;
            case 2:
                calendarColor = R.color.colorPrimaryDarkMarch;
                dateString += getString(R.string.march);
                break;
            case 3:
                calendarColor = R.color.colorPrimaryDarkApril;
                dateString += getString(R.string.april);
                break;
            case 4:
                calendarColor = R.color.colorPrimaryDarkMay;
                dateString += getString(R.string.may);
                break;
            case 5:
                calendarColor = R.color.colorPrimaryDarkJune;
                dateString += getString(R.string.june);
                break;
            case 6:
                calendarColor = R.color.colorPrimaryDarkJuly;
                dateString += getString(R.string.july);
                break;
            case 7:
                calendarColor = R.color.colorPrimaryDarkAugust;
                dateString += getString(R.string.august);
                break;
            case 8:
                calendarColor = R.color.colorPrimaryDarkSeptember;
                dateString += getString(R.string.september);
                break;
            case 9:
                calendarColor = R.color.colorPrimaryDarkOctober;
                dateString += getString(R.string.october);
                break;
            case 10:
                calendarColor = R.color.colorPrimaryDarkNovember;
                dateString += getString(R.string.november);
                break;
            case 11:
                calendarColor = R.color.colorPrimaryDarkDecember;
                dateString += getString(R.string.december);
                break;
        }

        dateString += " " + calendar.get(Calendar.YEAR);

        clCalendar.setBackgroundResource(calendarColor);
        ivCalendarHead.setBackgroundResource(calendarHead);
    }

    /**
     * The listener links loading to the user's request. onAdLoaded shows the ad only if showAd()
     * set the flag while it was loading, and closing the ad is what brings up the new quote.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // An ad that finishes loading without a pending tap stays loaded, and the next
                // showAd() call shows it straight away.
                if (showAd) {
                    if (!Subscription.hasSubscribed(MainActivity.this)) {
                        showAd();
                    }
                    showAd = false;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // After a failure no quote is shown. A later tap calls showAd(), which reloads
                // because the ad is no longer loading.
                showAd = false;
                hideDialog();
            }

            @Override
            public void onAdClosed() {
                // The new quote and its date are saved only after the ad is closed.
                setNewSaying();
                showSaying();
                hideDialog();
            }
        });
        return interstitialAd;
    }

    private void loadInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();

        mInterstitialAd.loadAd(interstitialRequest);
    }

    /**
     * If the ad has loaded, it is shown now. Otherwise loading starts unless it is already
     * running, the request is remembered in showAd, and the waiting dialog stays up until
     * onAdLoaded or onAdFailedToLoad.
     */
    public void showAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            hideDialog();
        } else {
            if (mInterstitialAd != null && !mInterstitialAd.isLoading()) {
                loadInterstitial();
            }
            showAd = true;
            showDialog(getString(R.string.wait_to_show));
        }
    }

    /**
     * The message is updated even when the dialog is already showing.
     */
    public void showDialog(String message) {
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void SubscriptionResponse(Subscription subscriptionResponse) {
    }

    private void share(String subject, String text) {
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT,text);
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The chooser lets the user pick the app that receives the plain-text quote and subject.
        startActivity(Intent.createChooser(txtIntent,getString(R.string.share) + "..."));
    }
}

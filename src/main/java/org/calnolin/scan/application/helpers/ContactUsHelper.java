/*
 * Drives the in-app rating prompt and the contact email. A stored prompt flag and a successful
 * scan job counter, both in default shared preferences, form a small state machine:
 * promptForRating counts jobs and arms the flag at the 2nd and 5th job,
 * showRatingDialogWithCondition shows the rating dialog when armed, and the rating, review and
 * feedback dialogs can turn prompting off for good. sendContactEmail builds an email chooser
 * carrying device details.
 */
package org.calnolin.scan.application.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.events.RateAppEvent;
import org.calnolin.scan.application.models.PromptRating;

public class ContactUsHelper {

    private static final String URI_PLAY_STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Prompt flag values: 2, the default when unset, means counting; 1 means a dialog is due; 0
     * means never prompt again.
     */
    private static final String PROMPT_FOR_RATING = "preference_key_prompt_for_rating";

    private static final String SUCCESSFUL_SCAN_JOB_COUNT = "preference__key_successful_scan_job_count";

    private static void setPromptForRating(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().putInt(PROMPT_FOR_RATING, value).apply();
    }

    public static void sendContactEmail(Context context) {
        Intent emailIntent = getContactEmailIntent(context);
        Utils.startExternalActivity(emailIntent, context);
    }

    /**
     * Once the flag is 0 this returns before counting, so the job counter stops growing.
     */
    public static void promptForRating(Context context, boolean showDialog) {
        int prompt = getPromptForRating(context);
        if (prompt == 0) {
            return;
        }
        incrementSuccessfulScanJobCount(context);
        int jobCount = getSuccessfulScanJobCount(context);

        // Ask for a rating after the 2nd and the 5th successful scan job
        if (jobCount == 2
                || jobCount == 5) {
            // Arms the dialog without showing it; if showDialog is false the flag stays 1 until a
            // later showRatingDialogWithCondition call.
            setPromptForRating(context, 1);
        }

        if (showDialog) {
            showRatingDialogWithCondition(context);
        }
    }

    public static void showRatingDialogWithCondition(Context context) {
        int prompt = getPromptForRating(context);
        if (prompt == 1) {
            // show() returns at once, so the flag below is written before the user answers; a
            // button in the dialog that writes 0 later overrides it.
            showRatingDialog(context, PromptRating.Type.AUTO);
            int jobCount = getSuccessfulScanJobCount(context);
            // Trace: at job 2 the flag goes from 1 to 2 and counting resumes; at job 5 it goes
            // from 1 to 0 and no further automatic dialogs appear.
            if (jobCount >= 5) {
                prompt = 0;
            } else {
                prompt = 2;
            }
            setPromptForRating(context, prompt);
        }
    }

    public static void showRatingDialog(Context context, PromptRating.Type type) {
        final View ratingView = LayoutInflater.from(context).inflate(R.layout.rating_view, null);
        final AppCompatRatingBar ratingBar = ratingView.findViewById(R.id.calnolin_ratingBar);

        final MaterialDialog.SingleButtonCallback onCancelCallback = (dialog, which) ->
                Analytics.sendEvent(new RateAppEvent(PromptRating.Action.CANCEL));

        // Not cancelable, so the dialog closes only through one of its three buttons; No thanks
        // and Later both just log a cancel event and leave the flag as it is.
        new MaterialDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme))
                .customView(ratingView, false)
                .cancelable(false)
                .positiveText(R.string.calnolin_rate_dialog_rate_now)
                .onPositive((dialog, which) -> {
                    Analytics.sendEvent(new RateAppEvent(String.valueOf(ratingBar.getRating())));

                    Analytics.sendEvent(new RateAppEvent(PromptRating.Action.NOW));
                    // 4 stars or more leads to the store review dialog whatever the type; below
                    // that a manual request always offers feedback, while an automatic one goes
                    // through onAutoRating.
                    if (ratingBar.getRating() >= 4.0) {
                        showReviewDialog(context);
                    } else {
                        if (type == PromptRating.Type.MANUAL) {
                            showFeedbackDialog(context);
                        } else {
                            onAutoRating(context, ratingBar);
                        }
                    }
                })
                .negativeText(R.string.calnolin_rate_dialog_no_thanks)
                .onNegative(onCancelCallback)
                .neutralText(R.string.calnolin_rate_dialog_later)
                .onNeutral(onCancelCallback)
                .show();
    }

    private static void onAutoRating(Context context, AppCompatRatingBar ratingBar) {
        // Below 3 offers feedback, exactly 3 stops future prompts, and values above 3 but below 4
        // change nothing, so the prompt can come back.
        if (ratingBar.getRating() < 3.0) {
            showFeedbackDialog(context);
        } else if (ratingBar.getRating() == 3.0) {
            setPromptForRating(context, 0);
        }
    }

    private static void showReviewDialog(Context context) {
        new MaterialDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme))
            .content(R.string.calnolin_play_store_review_description)
            .positiveText(R.string.calnolin_play_store_review_ok_sure)
            .onPositive((dialog, which) -> {
                final String appPackageName = context.getPackageName();
                // Opens the store listing for this app's own package name, then turns prompting
                // off; declining leaves the flag untouched.
                Intent appPlayStoreIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(URI_PLAY_STORE + appPackageName));
                Utils.startExternalActivity(appPlayStoreIntent, context);
                setPromptForRating(context, 0);
            })
            .negativeText(R.string.calnolin_play_store_review_no_thanks)
            .show()
            .setCanceledOnTouchOutside(false);
    }

    private static void showFeedbackDialog(Context context) {
        new MaterialDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme))
            .content(R.string.calnolin_email_us_dialog_description)
            .positiveText(R.string.calnolin_email_us_dialog_ok_sure)
            .onPositive((dialog, which) -> {
                // Agreeing turns prompting off before the email chooser opens.
                setPromptForRating(context, 0);
                sendContactEmail(context);
            })
            .negativeText(R.string.calnolin_email_us_dialog_no_thanks)
            .show()
            .setCanceledOnTouchOutside(false);
    }

    private static int getPromptForRating(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PROMPT_FOR_RATING, 2);
    }

    private static int getSuccessfulScanJobCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SUCCESSFUL_SCAN_JOB_COUNT, 0);
    }

    private static Intent getContactEmailIntent(Context context) {
        // The body template receives manufacturer, model, OS release and a fixed app version
        // string, in that order.
        String mEmailBody = context.getString(
                R.string.mail_body,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                "1.9.11"
        );

        // ACTION_SENDTO with a bare mailto: URI limits matching apps to email clients; recipient,
        // subject and body travel as extras.
        Intent mEmailIntent = new Intent(Intent.ACTION_SENDTO);
        mEmailIntent.setData(Uri.parse("mailto:"));

        mEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.mail_to)});
        mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_subject));
        mEmailIntent.putExtra(Intent.EXTRA_TEXT, mEmailBody);

        return Intent.createChooser(mEmailIntent, context.getString(R.string.mail_chooser_title));
    }

    /**
     * Read then write; apply updates the in-memory preferences at once, so the read in
     * promptForRating right after sees the new count.
     */
    private static void incrementSuccessfulScanJobCount(Context context) {
        int jobCount = getSuccessfulScanJobCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(SUCCESSFUL_SCAN_JOB_COUNT, jobCount + 1).apply();
    }
}

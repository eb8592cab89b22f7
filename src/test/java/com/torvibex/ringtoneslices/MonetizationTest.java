/*
 * Checks how purchase state and the saved-files count decide what the editor and the picker show:
 * the banner, interstitials, the proVersion flag passed to settings, and the purchase_failed
 * event. Tests drive activities through AppHost and read results from views, started intents and
 * Robolectric's captured log. Log lines are counted before and after an action, because the log
 * keeps building up during a test. AdPolicy and ResponseCodes are also called directly.
 */
package com.torvibex.ringtoneslices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.torvibex.core.billing.util.ResponseCodes;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.data.AdPolicy;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class MonetizationTest extends AppTest {

    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /**
     * Counts captured log lines under the tag whose message contains the text. It settles first,
     * so events logged by pending work are already in the count.
     */
    private static long logged(String tag, String text) {
        AppHost.settle(100);
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    /**
     * Selects the settings menu item and reads the proVersion extra from the intent it started. If
     * the extra is absent, the result is false.
     */
    private static boolean proVersionGivenToSettings(SoundEditActivity editor) {
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        return shadowOf(editor).getNextStartedActivity().getBooleanExtra("proVersion", false);
    }

    @Test
    public void theStandInStoreLeavesTheEditorUnpaidAndRefusesBuyPro() {
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));
        AppHost.settle(200);
        assertEquals(View.GONE, editor.findViewById(R.id.adview).getVisibility());
        // The count is taken before the click, so the assertion checks for exactly one new failure
        // event rather than the running total.
        long failed = logged("Answers", "CUSTOM purchase_failed ");

        editor.findViewById(R.id.action_buy_pro).performClick();

        assertEquals(failed + 1, logged("Answers", "CUSTOM purchase_failed "));
        assertFalse(proVersionGivenToSettings(editor));
    }

    /** A store where the premium product is owned: only a test may answer paid. */
    private static final class PaidStore extends BillingServiceStandIn {
        /**
         * Adds the premium product id to the owned-item list that the base class returns, so
         * getPurchases reports the product as bought.
         */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
            owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("ringtone_slicer_fx_pro");
            return owned;
        }
    }

    @Test
    public void aPaidStoreShowsTheProState() {
        // The paid store is started before the editor opens, so it is already in place when the
        // editor reads its purchase state.
        AppHost.start(new PaidStore());
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));
        AppHost.settle(200);

        assertTrue(proVersionGivenToSettings(editor));
    }

    @Test
    public void afterTheFirstSaveTheEditorShowsItsBanner() {
        // One saved file is enough to show the banner; the first test, with no saves, sees the ad
        // view as GONE.
        new AppPreferences(Prefs.getInstance()).incrementSavedFilesCount();
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));
        AppHost.settle(200);

        assertEquals(View.VISIBLE, editor.findViewById(R.id.adview).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.line_on_top_of_ad).getVisibility());
    }

    @Test
    public void anInterstitialOpensOncePerSavedCountWhenAFileIsPicked() {
        AppPreferences preferences = new AppPreferences(Prefs.getInstance());
        preferences.incrementSavedFilesCount();
        File tone = AppHost.sound(new File(music, "tone.wav"), 2);
        FilePickActivity picker = AppHost.show(Robolectric.buildActivity(FilePickActivity.class,
                new Intent(app, FilePickActivity.class).putExtra("startFolder", music.getPath())));
        AppHost.settle(200);

        // Two picks with one saved file. The first pick shows an interstitial and raises the
        // marketing ad count to 1. That now equals the saved count, so the second pick shows
        // nothing.
        picker.openSound(tone.getPath());
        picker.openSound(tone.getPath());

        assertEquals(1, logged("InterstitialAd", "shown"));
        assertEquals(1, preferences.getMarketingAdCount());
    }

    @Test
    public void withoutABillingServiceThePickerStillOffersAds() {
        // Removes the billing service to check that interstitials still work when billing cannot
        // be reached.
        shadowOf(app.getPackageManager()).removeService(AppHost.BILLING_SERVICE);
        new AppPreferences(Prefs.getInstance()).incrementSavedFilesCount();
        FilePickActivity picker = AppHost.show(Robolectric.buildActivity(FilePickActivity.class,
                new Intent(app, FilePickActivity.class).putExtra("startFolder", music.getPath())));

        picker.openSound(AppHost.sound(new File(music, "tone.wav"), 2).getPath());

        assertEquals(1, logged("InterstitialAd", "shown"));
    }

    @Test
    public void adPolicyWaitsForTheFirstSavesThenShowsOncePerCount() {
        AppPreferences preferences = new AppPreferences(Prefs.getInstance());
        AdPolicy policy = new AdPolicy(preferences);
        // Worked case: with 0 saves no ad is due; after 1 save an ad is due; once the marketing
        // count is set to 1, matching the saved count, no ad is due again.
        assertFalse(policy.shouldShowAd());

        preferences.incrementSavedFilesCount();
        assertTrue(policy.shouldShowAd());

        preferences.setMarketingAdCount(1);
        assertFalse(policy.shouldShowAd());
    }

    @Test
    public void responseCodesAcceptIntAndLongAndMissing() {
        Bundle bundle = new Bundle();
        // A missing RESPONSE_CODE reads as 0, and a long value of 7 is accepted as 7. A string in
        // the same key makes the call throw.
        assertEquals(0, ResponseCodes.getResponseCode(bundle));
        bundle.putLong("RESPONSE_CODE", 7L);
        assertEquals(7, ResponseCodes.getResponseCode(bundle));
        bundle.putString("RESPONSE_CODE", "7");
        assertThrows(RuntimeException.class, () -> ResponseCodes.getResponseCode(bundle));
    }
}

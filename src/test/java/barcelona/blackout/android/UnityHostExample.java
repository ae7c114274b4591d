/*
 * Runs the whole startup and each call the game makes once under Robolectric, printing a heading
 * per step and the log lines that follow, with no assertions. step makes its call, then runs the
 * main looper in 20 ms rounds until its time is up, so work posted by timer threads appears under
 * the step that caused it. The first step waits 2.5 s, enough for the first session's banner at 1
 * s and interstitial at 2 s. The MREC gates are opened before ShowMREC, which otherwise creates
 * nothing, and the attribution is fed in last through Adjust.reportAttribution.
 */
package barcelona.blackout.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import barcelona.blackout.adjust.AdjustManager;
import barcelona.blackout.max.MaxManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Unity game's part, from a fresh start, and prints the log of what reaches
 * Unity, MAX, Amazon and Adjust. Run only when named: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /**
     * Prints what the game does, does it, then runs the main looper for at least the given time.
     */
    static void step(String what, long millis, Runnable call) throws InterruptedException
    {
        System.out.println("--- " + what);
        call.run();
        long end = System.currentTimeMillis() + millis;
        // A do loop, so a 0 ms step still runs the looper once.
        do
        {
            shadowOf(getMainLooper()).idle();
            // Real sleeping lets timer threads, which follow wall-clock time, do their work;
            // idle() alone does not move time forward.
            Thread.sleep(20);
        }
        while (System.currentTimeMillis() < end);
    }

    @Test
    public void run() throws Exception
    {
        // Sends every Log line to standard output, so the log lines print between the step
        // headings.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume before BlackoutManager sees
        // it.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Example Network";
        attribution.campaign = "example_campaign";

        step("new BlackoutManager(activity, false), then the first session's ad schedule", 2500, () -> new BlackoutManager(activity, false));
        step("ShowInterstitial", 0, () -> MaxManager.instance.ShowInterstitial());
        step("ShowRewarded", 0, () -> MaxManager.instance.ShowRewarded());
        step("ShowBanner", 0, () -> MaxManager.instance.ShowBanner());
        step("HideBanner", 0, () -> MaxManager.instance.HideBanner());
        MaxManager.instance.mrecOn = true;
        MaxManager.instance.mrecOnFirstSession = true;
        step("ShowMREC", 0, () -> MaxManager.instance.ShowMREC());
        step("HideMREC", 0, () -> MaxManager.instance.HideMREC());
        step("TrackUniqC7", 0, () -> AdjustManager.instance.TrackUniqC7());
        step("TrackS7", 0, () -> AdjustManager.instance.TrackS7());
        step("TrackSD2D", 0, () -> AdjustManager.instance.TrackSD2D());
        step("TrackLevelEvent", 0, () -> AdjustManager.instance.TrackLevelEvent("YOUR_LEVEL_TOKEN"));
        step("OnIAP", 0, () -> AdjustManager.instance.OnIAP(0.99, "USD", "order-1"));
        step("an attribution from Adjust", 0, () -> Adjust.reportAttribution(attribution));
    }
}

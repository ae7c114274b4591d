/*
 * Checks the whole attribution and ad stack through its entry points by reading the log lines each
 * SDK's tag receives through ShadowLog. Most tests call start, which builds a resumed activity,
 * constructs BlackoutManager on a first launch, switches off the timed first-session interstitial
 * and banner, and runs the main looper; each test then creates the ad it needs. The helpers filter
 * logs by tag and prefix, read a private adView field, poll with a 5 s limit, and measure the
 * retry delays that load failures schedule. cancelSchedule stops the schedule timer after each
 * test so that it cannot fire during a later one.
 */
package barcelona.blackout.max;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import barcelona.blackout.adjust.AdjustManager;
import barcelona.blackout.android.BlackoutManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.applovin.mediation.MaxAdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The jobs, through BlackoutManager as the game creates it. The stand-ins log what reaches Unity,
 * Adjust, MAX and Amazon, and the tests read those logs.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackoutManagerTest
{
    /**
     * The whole interstitial-count event line: a token with no revenue, currency or order id.
     */
    static final String INTER_COUNT = "trackEvent token=YOUR_INTER_COUNT_TOKEN revenue=null currency=null orderId=null";

    /**
     * Kept so that a test can pause, stop and restart the same activity start made.
     */
    ActivityController<Activity> controller;

    /**
     * A first launch whose timed interstitial and banner are switched off before the SDK answers,
     * so that each test makes the ads it needs itself.
     */
    BlackoutManager start()
    {
        controller = Robolectric.buildActivity(Activity.class).setup();
        BlackoutManager manager = new BlackoutManager(controller.get(), false);
        // Both flags are cleared before idle() runs the looper, which delivers the SDK's answer
        // that starts the timed ads.
        MaxManager.instance.interstitialOnFirstSession = false;
        MaxManager.instance.bannerOnFirstSession = false;
        idle();
        return manager;
    }

    static void idle()
    {
        // Runs every task already due on the paused main looper without moving its clock, so
        // postDelayed retries stay queued.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Prefix match in logged order, so passing a whole message also matches longer messages that
     * begin with it.
     */
    static List<String> log(String tag, String prefix)
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            if (item.msg.startsWith(prefix)) messages.add(item.msg);
        }
        return messages;
    }

    static int count(String tag, String message)
    {
        return log(tag, message).size();
    }

    /**
     * Looks the field up on the object's own class only, not its superclasses, and throws
     * NoSuchFieldException if it is absent.
     */
    static View adView(Object ad) throws Exception
    {
        java.lang.reflect.Field field = ad.getClass().getDeclaredField("adView");
        field.setAccessible(true);
        return (View) field.get(ad);
    }

    /**
     * Checks first, so a condition that already holds returns at once; otherwise it sleeps 20 ms
     * of real time and runs the looper, so work posted from timer threads arrives, and fails with
     * "timed out" after 5 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Threads named "Timer-" followed by a number are the default names of java.util.Timer
     * threads.
     */
    static Set<Thread> timerThreads()
    {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !t.getName().startsWith("Timer-"));
        return threads;
    }

    @After
    public void cancelSchedule()
    {
        // Stops a schedule that is still pending so it cannot fire during the next test.
        if (MaxManager.instance.timer != null) MaxManager.instance.timer.cancel();
    }

    @Test
    public void startKeepsTheUserIdAndStartsAdjustAndMax()
    {
        BlackoutManager first = start();

        assertTrue(first.isFirstLaunch);
        // The stored id goes to Adjust once as the user_id session parameter.
        assertEquals(1, count("Adjust", "addSessionCallbackParameter user_id=" + first.blackout_id));
        assertEquals(1, count("Adjust", "onCreate appToken=YOUR_ADJUST_APP_TOKEN environment=production"));
        assertEquals(2, count("MAX", "setHasUserConsent true"));
        assertEquals(1, count("IronSource", "setConsent true"));
        assertEquals(1, count("UnityAds", "MetaData {gdpr.consent=true}"));
        assertEquals(1, count("Fyber", "setGdprConsent true"));
        assertEquals(1, count("Amazon", "register appKey=YOUR_AMAZON_APP_ID"));
        assertEquals(1, count("Unity", "BlackoutManager.SetAppLovinCountryCode(US)"));
        assertNotNull(MaxManager.instance.revenueListener);
        assertNotNull(MaxManager.instance.rewarded);

        // The same activity gives the same preferences, so the id written on the first launch is
        // read back and isFirstLaunch is false.
        BlackoutManager later = new BlackoutManager(controller.get(), false);
        assertFalse(later.isFirstLaunch);
        assertEquals(first.blackout_id, later.blackout_id);
    }

    @Test
    public void scheduleDiffersBetweenFirstAndLaterLaunches() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Timer threads alive before the test, so the check further down can tell when the threads
        // started here have ended.
        Set<Thread> threads = timerThreads();
        new BlackoutManager(activity, false);
        final MaxManager first = MaxManager.instance;
        idle();
        assertNotNull(first.rewarded);
        // On a first launch only rewarded loads at once; the banner and interstitial wait for
        // their timers.
        assertNull(first.interstitial);
        assertNull(first.banner);
        // The banner after 1 s, the interstitial after adDelayFirstSession (2 s).
        waitFor(() -> first.banner != null);
        assertNull(first.interstitial);
        waitFor(() -> first.interstitial != null);
        // Each timer's thread ends once its task has run.
        waitFor(() -> threads.containsAll(timerThreads()));

        new BlackoutManager(activity, false);
        final MaxManager later = MaxManager.instance;
        idle();
        // A later launch turns the order round: the interstitial loads at once, then the banner,
        // then rewarded last.
        assertNotNull(later.interstitial);
        assertNull(later.banner);
        waitFor(() -> later.banner != null);
        assertNull(later.rewarded);
        waitFor(() -> later.rewarded != null);
    }

    @Test
    public void interstitialLoadsAndShowsWithinCapping()
    {
        BlackoutManager manager = start();
        MaxManager max = MaxManager.instance;
        max.InitiateInterstitial();
        idle();
        // A 320x480 Amazon bid is requested first; with no bid, the MAX ad still loads and Unity
        // is told.
        assertEquals(1, count("Amazon", "loadAd [320x480 YOUR_AMAZON_INTERSTITIAL_SLOT_ID]"));
        assertEquals(1, count("Unity", "AdManager.OnInterstitialLoaded()"));
        assertEquals("AppLovin", manager.loadedInterstitialNetwork);

        // With show_interstitial false the show is refused, so no count event is tracked.
        max.show_interstitial = false;
        max.ShowInterstitial();
        idle();
        assertEquals(0, count("Adjust", INTER_COUNT));

        max.show_interstitial = true;
        max.ShowInterstitial();
        idle();
        assertEquals(1, count("Adjust", INTER_COUNT));
        // lastAdTime is in whole seconds and is set when the interstitial shows.
        assertTrue(System.currentTimeMillis() / 1000 - max.lastAdTime <= 1);
        // Loaded again after it closed, but held back by capping.
        assertEquals(2, count("Unity", "AdManager.OnInterstitialLoaded()"));
        max.ShowInterstitial();
        idle();
        assertEquals(1, count("Adjust", INTER_COUNT));
    }

    @Test
    public void rewardedCompletesOrClosesWhenNothingIsReady()
    {
        start();
        MaxManager max = MaxManager.instance;
        assertEquals(1, count("Unity", "AdManager.OnRewardedLoaded()"));
        max.ShowRewarded();
        idle();
        // subList(1, 4) skips start's OnRewardedLoaded: a show completes with success, closes and
        // reloads, in that order.
        assertEquals(Arrays.asList("AdManager.OnRewardedCompleted(success)", "AdManager.OnRewardedClosed()",
                "AdManager.OnRewardedLoaded()"), log("Unity", "AdManager.OnRewarded").subList(1, 4));

        // A new one still waits on its Amazon bid: the show closes at once and starts a load.
        String load = "REWARDED YOUR_MAX_REWARDED_ID loadAd";
        max.InitiateRewarded();
        max.ShowRewarded();
        assertEquals(2, count("Unity", "AdManager.OnRewardedClosed()"));
        assertEquals(3, count("MAX", load));
        idle();
        assertEquals(3, count("MAX", load));
        assertEquals(3, count("Unity", "AdManager.OnRewardedLoaded()"));
    }

    @Test
    public void bannerKeepsTheStateAskedBeforeAndAfterItExists() throws Exception
    {
        start();
        MaxManager max = MaxManager.instance;
        // ShowBanner comes before InitiateBanner; the visible state asked for is kept and applied
        // once the banner exists.
        max.ShowBanner();
        max.InitiateBanner();
        idle();
        View view = adView(max.banner);
        assertEquals(View.VISIBLE, view.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        // 50 dp in pixels: density 1 gives 50, and density 2.625 gives round(131.25) = 131.
        assertEquals(Math.round(50 * view.getResources().getDisplayMetrics().density), params.height);

        max.HideBanner();
        idle();
        assertEquals(View.GONE, view.getVisibility());
        max.ShowBanner();
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void mrecObeysItsGatesAndTakesTheBannersPlace() throws Exception
    {
        start();
        MaxManager max = MaxManager.instance;
        max.ShowBanner();
        max.InitiateBanner();
        idle();
        max.ShowMREC();
        // With mrecOn or mrecOnFirstSession off on a first launch, no MREC is created.
        assertNull(max.mRec);
        max.mrecOn = true;
        max.ShowMREC();
        assertNull(max.mRec);

        max.mrecOnFirstSession = true;
        max.ShowMREC();
        idle();
        assertEquals(View.VISIBLE, adView(max.mRec).getVisibility());
        // While the MREC shows, the banner is hidden, and HideMREC brings it back.
        assertEquals(View.GONE, adView(max.banner).getVisibility());
        String load = "MREC YOUR_MAX_MREC_ID loadAd";
        assertEquals(1, count("MAX", load));
        // Moving the looper clock 5 s forward runs one more MREC load.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, count("MAX", load));

        max.HideMREC();
        idle();
        assertEquals(View.GONE, adView(max.mRec).getVisibility());
        assertEquals(View.VISIBLE, adView(max.banner).getVisibility());

        // A 60 capping right after the previous show blocks this show, so the MREC stays hidden.
        max.capping_mrec = 60;
        max.ShowMREC();
        idle();
        assertEquals(View.GONE, adView(max.mRec).getVisibility());
    }

    @Test
    public void appOpenShowsWhenTheGameComesBackFromTheBackground()
    {
        start();
        MaxManager.instance.InitiateAppOpen();
        idle();
        String load = "APPOPEN YOUR_MAX_APP_OPEN_ID loadAd", show = "APPOPEN YOUR_MAX_APP_OPEN_ID showAd";
        assertEquals(1, count("MAX", load));
        // A pause and resume without a stop leaves inBackground false, so nothing shows.
        controller.pause().resume();
        idle();
        assertEquals(0, count("MAX", show));

        controller.pause().stop();
        idle();
        assertEquals(0, count("MAX", show));
        // restart() starts the activity again after the stop, so the ready ad shows and another
        // load follows.
        controller.restart().resume();
        idle();
        assertEquals(1, count("MAX", show));
        assertEquals(2, count("MAX", load));
    }

    @Test
    public void paidImpressionReachesAdjustAndUnity()
    {
        start();
        MaxManager.instance.InitiateInterstitial();
        idle();
        MaxManager.instance.ShowInterstitial();
        idle();
        // The revenue reaches Adjust as 0.0025 and Unity as 2500 micros.
        assertEquals(1, count("Adjust", "trackAdRevenue source=applovin_max_sdk revenue=0.0025 currency=USD "
                + "network=AppLovin unit=YOUR_MAX_INTERSTITIAL_ID placement=null"));
        List<String> impressions = log("Unity", "BlackoutManager.OnAdImpression(");
        assertEquals(1, impressions.size());
        // 36 characters of hex digits and dashes match the string form of a random UUID.
        assertTrue(impressions.get(0), impressions.get(0).matches(
                "BlackoutManager\\.OnAdImpression\\([0-9a-f-]{36}\\|YOUR_MAX_INTERSTITIAL_ID\\|INTER\\|2500\\)"));
    }

    @Test
    public void onlyNonOrganicAttributionReachesUnity()
    {
        start();
        // The Organic attribution never reaches Unity; only the second one is sent on.
        Adjust.reportAttribution(attribution("Organic", ""));
        Adjust.reportAttribution(attribution("Facebook Installs", "spring"));
        assertEquals(Arrays.asList("BlackoutManager.OnAdjustAttribution(Facebook Installs|spring)"),
                log("Unity", "BlackoutManager.OnAdjustAttribution"));
    }

    static AdjustAttribution attribution(String network, String campaign)
    {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.campaign = campaign;
        return attribution;
    }

    @Test
    public void eventsTrackTheirTokens()
    {
        start();
        AdjustManager adjust = AdjustManager.instance;
        adjust.TrackUniqC7();
        adjust.TrackS7();
        adjust.TrackSD2D();
        adjust.TrackInterCount();
        adjust.TrackLevelEvent("level10");
        List<String> tokens = new ArrayList<>();
        for (String message : log("Adjust", "trackEvent token="))
        {
            // For "trackEvent token=X revenue=...", split(" ")[1] keeps "token=X".
            tokens.add(message.split(" ")[1]);
        }
        assertEquals(Arrays.asList("token=YOUR_C7_TOKEN", "token=YOUR_S7_TOKEN", "token=YOUR_SD2D_TOKEN",
                "token=YOUR_INTER_COUNT_TOKEN", "token=level10"), tokens);
    }

    @Test
    public void purchaseTracksRevenueAndOrderId()
    {
        start();
        AdjustManager.instance.OnIAP(4.99, "EUR", "GPA.1234");
        assertEquals(1, count("Adjust", "trackEvent token=YOUR_IAP_TOKEN revenue=4.99 currency=EUR orderId=GPA.1234"));
    }

    /**
     * Seconds before each retry of failed loads in a row; the retries stay queued on the main looper.
     */
    static List<Long> retryDelays(MaxAdListener ad, int failures)
    {
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < failures; i++)
        {
            // A null error is passed; AppOpen's onAdLoadFailed never reads it.
            ad.onAdLoadFailed("unit", null);
            // Each failure's retry is the latest task posted, so its time minus the current uptime
            // is the delay: posted at 100000 ms for 4 s gives (104000 − 100000) / 1000 = 4.
            delays.add((shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()) / 1000);
        }
        return delays;
    }

    @Test
    public void failedLoadsRetryWithCappedBackoff()
    {
        start();
        MaxManager max = MaxManager.instance;
        String load = "REWARDED YOUR_MAX_REWARDED_ID loadAd";
        // Rewarded starts at 2 s and caps at 64 s, unlike the 4 to 16 s of the other formats.
        assertEquals(Arrays.asList(2L, 4L, 8L, 16L, 32L, 64L, 64L), retryDelays(max.rewarded, 7));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After 1 s only start's own load is logged; the 2 s retry adds the second load after 2 s.
        assertEquals(1, count("MAX", load));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, count("MAX", load));
        // Runs the remaining queued retries so that they do not disturb the next format's delay
        // measurements.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(64));

        max.InitiateInterstitial();
        assertEquals(Arrays.asList(4L, 8L, 16L, 16L), retryDelays(max.interstitial, 4));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));

        max.InitiateAppOpen();
        assertEquals(Arrays.asList(4L, 8L, 16L, 16L), retryDelays(max.appOpen, 4));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));

        max.InitiateMREC();
        assertEquals(Arrays.asList(4L, 8L, 16L, 16L), retryDelays(max.mRec, 4));
    }
}

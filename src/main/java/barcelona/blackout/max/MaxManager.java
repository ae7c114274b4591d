/*
 * Central ad controller, reached through the static instance. The constructor sets that instance
 * first so ad wrappers created later can read the activity and revenue listener from it. It reads
 * ad unit ids, caps and first-session flags from app resources by name, sets consent for each
 * mediated network, starts AppLovin SDK initialization and registers Amazon. Once the SDK reports
 * ready, InitializeAds creates the interstitial, banner, rewarded and app open wrappers on Timer
 * threads in a staggered order. Show and Hide methods enforce time caps in whole seconds and
 * coordinate banner visibility with the MREC, and wrapper callbacks are forwarded to a Unity
 * GameObject.
 */
package barcelona.blackout.max;

import android.app.Activity;
import android.content.res.Resources;

import barcelona.blackout.android.BlackoutManager;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class MaxManager
{
    public Activity unityActivity;
    RevenueListener revenueListener;
    BlackoutManager blackoutManager;

    /**
     * Target of the UnitySendMessage calls made by the OnRewarded methods below.
     */
    String unityGameObject = "AdManager";
    public String bannerId;
    public String interstitialId;
    public String amazonMAXInterstitialId;
    public String rewardedId;
    public String appOpenId;

    String maxKey = "YOUR_APPLOVIN_SDK_KEY";

    public Banner banner;
    public MREC mRec;
    /**
     * Minimum seconds between interstitials and between MRECs, compared against the timestamps
     * below.
     */
    public int capping, capping_mrec;
    /**
     * Unix time in seconds; lastMRECTime starts at 0 so the first MREC always passes its cap.
     */
    public Long lastAdTime;
    public Long lastMRECTime;
    public int adDelayFirstSession = 0;
    boolean isFirstLaunch;
    public boolean bannerHidden;
    public boolean mrecOn, mrecOnFirstSession;
    public boolean bannerAtTop;
    Resources res;
    Interstitial interstitial;
    Rewarded rewarded;
    public boolean interstitialOnFirstSession, bannerOnFirstSession;
    public AppOpen appOpen;
    /**
     * Seconds the first-session banner waits after the SDK is initialized.
     */
    public int adDelayFirstSessionBanner = 1;
    public static MaxManager instance;
    /**
     * Banner state saved when an MREC is shown, used by HideMREC to decide whether to bring the
     * banner back.
     */
    boolean preMRECbannerHidden;

    boolean show_app_open = false;
    public boolean show_interstitial = true, show_banner = true;

    /**
     * Shared by the chained startup tasks; each task cancels and clears it before the next one is
     * scheduled.
     */
    Timer timer;
    boolean isLandscape;
    boolean bannerAlwaysVisible;

    public MaxManager(BlackoutManager blackoutManager, boolean show_app_open)
    {
        instance = this;
        this.blackoutManager = blackoutManager;
        unityActivity = blackoutManager.unityActivity;
        res = unityActivity.getResources();

        isFirstLaunch = blackoutManager.isFirstLaunch;
        capping = GetIntegerFromXML("capping");
        // Backdating by capping makes the first interstitial eligible at once: with capping 30,
        // elapsed is 30, and 30 < 30 is false.
        lastAdTime = (System.currentTimeMillis() / 1000) - capping;
        lastMRECTime = 0L;

        bannerAlwaysVisible = GetBooleanFromXML("bannerAlwaysVisible");
        bannerHidden = !bannerAlwaysVisible;
        this.show_app_open = show_app_open;
        bannerAtTop = false;
        mrecOnFirstSession = false;
        mrecOn = false;
        isLandscape = false;

        // Only the existence of a bool resource with this name is tested, and its value is not
        // read; the landscape check below works the same way.
        int id = res.getIdentifier("bannerAtTop", "bool", unityActivity.getPackageName() );
        if (id > 0)
        {
            bannerAtTop = true;
        }

        id = res.getIdentifier("landscape", "bool", unityActivity.getPackageName() );
        if (id > 0)
        {
            isLandscape = true;
        }

        // On later launches the first-session flags keep their default false and
        // adDelayFirstSession stays 0, and InitializeAds takes its other branch.
        if (isFirstLaunch)
        {
            interstitialOnFirstSession = GetBooleanFromXML("interstitialOnFirstSession");
            bannerOnFirstSession = GetBooleanFromXML("bannerOnFirstSession");
            adDelayFirstSession = GetIntegerFromXML("adDelayFirstSession");
        }

        bannerId = GetStringFromXML("maxBannerId");
        interstitialId = GetStringFromXML("maxInterstitialId");
        rewardedId = GetStringFromXML("maxRewardedId");
        appOpenId = GetStringFromXML("maxAppOpenId");

        // Consent is set before SDK initialization so the networks have it from their first
        // request.
        SetGDPR();

        InitializeMax();

        InitializeAmazon();
    }


    void SetGDPR()
    {
        // Every network below receives consent as granted.
        boolean hasUserConsent = true;

        // MAX
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, unityActivity);

        // IronSource
        IronSource.setConsent(hasUserConsent);

        // UnityAds
        MetaData gdprMetaData = new MetaData(unityActivity);
        gdprMetaData.set("gdpr.consent", hasUserConsent);
        gdprMetaData.commit();

        // DT/InmobiAds
        InneractiveAdManager.setGdprConsent(true);
        InneractiveAdManager.setGdprConsentString("myGdprConsentString");
    }

    void InitializeMax()
    {
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(maxKey, unityActivity)
                .setMediationProvider( "max" )
                .build();

        AppLovinSdk.getInstance(unityActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // Runs after initialization, so the SDK configuration can supply the country code
                // passed to BlackoutManager.
                BlackoutManager.instance.SetAppLovinCountryCode( AppLovinSdk.getInstance(unityActivity).getConfiguration().getCountryCode() );

                AppLovinPrivacySettings.setHasUserConsent(true, unityActivity);

                // Created before InitializeAds because each ad wrapper reads this listener in its
                // constructor.
                revenueListener = new RevenueListener();

                InitializeAds();
            }
        });
    }

    void InitializeAmazon()
    {
        String value = GetStringFromXML("amazonAppId");

        // With no Amazon app id resource, the SDK is not registered; each ad wrapper still decides
        // on its own whether to request Amazon bids.
        if (value.isEmpty())
        {
            return;
        }

        AdRegistration.getInstance(value, unityActivity);

        // Marks MAX as the mediation network that Amazon bids are passed through.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    String GetStringFromXML(String name)
    {
        // For a missing resource, getIdentifier returns 0, which maps to an empty string; callers
        // test that with isEmpty.
        int id = res.getIdentifier(name, "string", unityActivity.getPackageName() );
        if (id > 0)
        {
            return res.getString(id);
        }
        else
        {
            return "";
        }
    }

    Integer GetIntegerFromXML(String name)
    {
        // There is no fallback here: an unknown name gives id 0 and Resources throws
        // NotFoundException, so these integer and bool resources must exist.
        return res.getInteger(res.getIdentifier(name, "integer", unityActivity.getPackageName()));
    }

    Boolean GetBooleanFromXML(String name)
    {
        return res.getBoolean(res.getIdentifier(name, "bool", unityActivity.getPackageName()));
    }

    public void InitializeAds()
    {
        // First launch: rewarded is created at once, the banner after adDelayFirstSessionBanner
        // seconds and the interstitial after adDelayFirstSession seconds, each only if its flag
        // allows.
        if (isFirstLaunch)
        {
            timer = new Timer();

            TimerTask timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Cancelling from inside its own task lets this run finish and ends the timer
                    // thread.
                    if (timer != null)
                    {
                        timer.cancel();
                        timer = null;
                    }

                    if (interstitialOnFirstSession)
                        InitiateInterstitial();
                }
            };

            // Timer delays are in milliseconds, hence the factor of 1000.
            timer.schedule(timerTask, adDelayFirstSession * 1000);

            if (bannerOnFirstSession)
            {
                final Timer bannerTimer = new Timer();
                bannerTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run() {
                        // Ends this timer's thread; it has no other task.
                        bannerTimer.cancel();
                        InitiateBanner();
                    }
                }, adDelayFirstSessionBanner * 1000);
            }

            InitiateRewarded();
        }
        else
        {
            // Later launches: interstitial now, banner at 3 s, rewarded at 6 s, and app open at 16
            // s when show_app_open is set. Each step is scheduled only after the previous one has
            // run.
            InitiateInterstitial();

            timer = new Timer();

            TimerTask timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    if (timer != null)
                    {
                        timer.cancel();
                        timer = null;
                    }

                    InitiateBanner();

                    // A fresh Timer is needed because a cancelled Timer cannot schedule again.
                    timer = new Timer();
                    TimerTask nextTaskTimer = new TimerTask() {
                        @Override
                        public void run() {
                            if (timer != null)
                            {
                                timer.cancel();
                                timer = null;
                            }

                            InitiateRewarded();

                            if (show_app_open)
                            {
                                timer = new Timer();
                                TimerTask nextTaskTimer = new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (timer != null)
                                        {
                                            timer.cancel();
                                            timer = null;
                                        }

                                        InitiateAppOpen();
                                    }
                                };
                                timer.schedule(nextTaskTimer, 10000);
                            }
                        }
                    };
                    timer.schedule(nextTaskTimer, 3000);
                }
            };

            // Pauses for 3 seconds.
            timer.schedule(timerTask, 3000);
        }
    }

    void InitiateBanner()
    {
        if (!show_banner) return;

        // With an empty id no banner object exists, so ShowBanner and HideBanner only flip
        // bannerHidden.
        if (!bannerId.isEmpty()) {
            String amazonMAXBannerId = GetStringFromXML("amazonMAXBannerId");

            banner = new Banner(bannerId, bannerAtTop, isLandscape, amazonMAXBannerId);
        }
    }

    void InitiateRewarded()
    {
        if (!rewardedId.isEmpty()) {
            String amazonMAXRewardedId = GetStringFromXML("amazonMAXRewardedId");
            rewarded = new Rewarded(rewardedId, amazonMAXRewardedId);
        }
    }

    void InitiateInterstitial()
    {
        if (!show_interstitial) return;

        // Kept on the manager as well as passed to the Interstitial.
        amazonMAXInterstitialId = GetStringFromXML("amazonMAXVideoInterstitialId");

        interstitial = new Interstitial(interstitialId, amazonMAXInterstitialId);
    }

    void InitiateMREC()
    {
        String maxMRECId = GetStringFromXML("maxMRECId");

        // Without a MAX MREC id no MREC is made, and ShowMREC tries again on each call that passes
        // its checks.
        if (maxMRECId.isEmpty()) return;

        String amazonMAXMRECId = GetStringFromXML("amazonMAXMRECId");

        mRec = new MREC(maxMRECId, amazonMAXMRECId);
    }

    public void ShowInterstitial()
    {
        if (!show_interstitial) return;

        // Seconds since the last full-screen ad. ShowRewarded also refreshes lastAdTime, so a
        // rewarded ad delays the next interstitial by capping.
        Long elapsed = (System.currentTimeMillis() / 1000) - lastAdTime;
        if (elapsed < capping)
        {
            return;
        }

        if (interstitial != null)
        {
            interstitial.Show();
        }
    }

    void InitiateAppOpen()
    {
        if (!appOpenId.isEmpty()) {
            appOpen = new AppOpen(appOpenId);
        }
    }

    void OnInterstitialLoaded()
    {
    }

    void OnRewardedLoaded()
    {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedLoaded", "" );
    }

    void OnRewardedClosed()
    {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedClosed", "" );
    }

    void OnRewardedCompleted()
    {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedCompleted", "success");
    }

    void OnAdImpression(String impression_id, String ad_name, String ad_format, Long micros)
    {
        blackoutManager.OnAdImpression(impression_id, ad_name, ad_format, micros);
    }

    public void ShowRewarded()
    {
        if (rewarded == null) return;

        // The timestamp is taken only when an ad is ready, so a failed attempt does not start the
        // interstitial cap.
        if (rewarded.IsLoaded())
        {
            lastAdTime = System.currentTimeMillis() / 1000;
        }

        rewarded.Show();
    }

    public void ShowBanner()
    {
        // Repeat calls do nothing; bannerHidden changes even when no banner exists yet.
        if (bannerHidden == false) return;

        bannerHidden = false;

        if (banner != null) banner.show();
    }

    public void HideBanner()
    {
        if (bannerHidden == true) return;

        bannerHidden = true;

        if (banner != null) banner.hide();
    }

    public void ShowMREC()
    {
        // The checks run in order (MREC enabled, first-session permission, then the cap), and only
        // a call that passes all of them records lastMRECTime.
        if (!mrecOn) return;

        if (isFirstLaunch && !mrecOnFirstSession) return;

        Long elapsed = (System.currentTimeMillis() / 1000) - lastMRECTime;
        if (elapsed < capping_mrec)
        {
            return;
        }

        lastMRECTime = System.currentTimeMillis() / 1000;

        // Saved before MREC.show hides the banner through HideBanner.
        preMRECbannerHidden = bannerHidden;

        // The first call only creates the MREC; it shows itself when its first load completes,
        // because its isHidden starts false.
        if (mRec == null) InitiateMREC();
        else  mRec.show();
    }

    public void HideMREC()
    {
        if (mRec == null) return;
        // Brings the banner back only if it was visible before the MREC and is hidden now.
        if (!preMRECbannerHidden && bannerHidden) ShowBanner();

        mRec.hide();
    }

    /**
     * Raises banner and MREC views above other content; Rewarded calls this after its ad is
     * hidden.
     */
    public void PutBannerOnTop() {
        if (banner != null) banner.PutBannerOnTop();
        if (mRec != null) mRec.PutMRECOnTop();
    }
}

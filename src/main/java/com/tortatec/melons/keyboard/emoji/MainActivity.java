/*
 * Startup screen that settles ad consent first, then preloads one interstitial ad before moving on
 * to ContentActivity. It always asks for a fresh location lookup. If the user is in the EEA and
 * has not chosen yet, the consent dialog is shown and the ad load waits for the choice; otherwise,
 * including when the lookup fails, the ad load starts at once. Whether or not the ad loads, the
 * activity then opens ContentActivity and finishes, first storing a loaded ad on
 * ApplicationContext for later screens.
 */
package com.tortatec.melons.keyboard.emoji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.evranix.consent.ConsentFormListener;
import com.evranix.consent.ConsentInfoStatus;
import com.evranix.consent.ConsentInfoUpdateListener;
import com.evranix.consent.ConsentStatus;
import com.evranix.consent.GDPRHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    private static Handler handler;

    static {
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        GDPRHelper.requestConsentInfo(MainActivity.this, false, new ConsentInfoUpdateListener() {
            @Override
            public void onRequestSuccess(ConsentInfoStatus consentInfoStatus) {
                // isFinishing keeps a dialog from being shown on an activity that is already
                // closing when the result arrives.
                if (!isFinishing() && consentInfoStatus == ConsentInfoStatus.EEA &&
                        GDPRHelper.getGDPRConsentStatus(getApplicationContext()) == ConsentStatus.UNKNOWN) {
                    GDPRHelper.showConsentDialog(MainActivity.this, "#53D41E", new ConsentFormListener() {
                        @Override
                        public void onConsentUpdate(ConsentStatus status) {
                            cacheAdmobInterstitial();
                        }
                    });
                } else {
                    cacheAdmobInterstitial();
                }
            }

            @Override
            public void onRequestFail() {
                cacheAdmobInterstitial();
            }
        });
    }

    /**
     * "npa" = "1" in the AdMob extras asks for non-personalized ads. It is added only when the
     * stored choice is NON_PERSONALIZED; UNKNOWN and PERSONALIZED send an empty bundle.
     */
    public void cacheAdmobInterstitial() {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.ad_id));
        // onAdLoaded and onAdFailedToLoad both move on, so the screen waits for no more than one
        // load attempt.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ApplicationContext.getInstance().setmAdmobInterstitialAd(interstitialAd);
                startActivity(new Intent(MainActivity.this, ContentActivity.class));
                finish();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                startActivity(new Intent(MainActivity.this, ContentActivity.class));
                finish();
            }
        });
        Bundle bundle = new Bundle();
        if (GDPRHelper.getGDPRConsentStatus(getApplicationContext()) == ConsentStatus.NON_PERSONALIZED) {
            bundle.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Back does nothing here, so the screen is left only through the ad load callbacks.
     */
    @Override
    public void onBackPressed() {
        //To block back button
    }
}

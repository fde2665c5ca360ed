/*
 * Application subclass that stores itself in a static field when created and sets up the shared
 * ImageLoader once for the whole process. Other code reaches it through getInstance.
 * ContentActivity does this to read the interstitial ad held here, which a caller must first store
 * with setmAdmobInterstitialAd.
 */
package com.tortatec.melons.keyboard.emoji;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ApplicationContext extends Application {
    private static ApplicationContext instance;
    private InterstitialAd mAdmobInterstitialAd;

    /**
     * Returns null until onCreate has run, so callers can use it only after the application object
     * has been created.
     */
    public static ApplicationContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheSizePercentage(10)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public InterstitialAd getAdmobInterstitialAd() {
        return mAdmobInterstitialAd;
    }

    public void setmAdmobInterstitialAd(InterstitialAd mAdmobInterstitialAd) {
        this.mAdmobInterstitialAd = mAdmobInterstitialAd;
    }
}

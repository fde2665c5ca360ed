/*
 * Checks the theme list screen and its helpers under Robolectric: which tiles and images it shows
 * from the bundled list or a cached one, what tapping a tile or the apply label starts, and when
 * the settings menu appears. It also checks how CacheFileUtil and PlaceHolderUtils behave. Cached
 * lists are written with CacheFileUtil under the name the screen reads, and started activities are
 * read from the application's shadow.
 */
package com.tortatec.melons.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {
    private static final String THEME_LIST = "main_emoji_list_cache_file_name";
    /**
     * Built but never set up; it serves only as a Context for the cache and resource calls.
     */
    private final Activity plainActivity = Robolectric.buildActivity(Activity.class).get();

    /**
     * Builds one JSON theme entry with the given real_package_name and fixed values for the other
     * keys.
     */
    private static String theme(String packageName) {
        return "{\"id\":\"9\",\"preview_image_urls\":[],\"tags\":[],\"promotion_image\":\"assets://none.png\",\"name\":\"n\","
                + "\"real_package_name\":\"" + packageName + "\",\"preview_gif_image_url\":\"\",\"promotion_image_url\":\"\",\"is_new\":1}";
    }

    private static ContentActivity themeList() {
        return Robolectric.buildActivity(ContentActivity.class).setup().get();
    }

    private static ImageView tile(ContentActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.list_emoji);
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, so this
        // throws for tiles off screen.
        return (ImageView) grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void themeListShowsTheAdThePreviewAndTheOtherBundledThemes() throws Exception {
        final boolean[] adOpened = {false};
        InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                adOpened[0] = true;
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        // The ad is loaded and installed as the app's interstitial before the list is built, so
        // the screen can open it on create.
        ApplicationContext.getInstance().setmAdmobInterstitialAd(ad);
        // Holds the promotion images back, so that the bundled previews can be seen first.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().pause();

        ContentActivity activity = themeList();
        assertTrue(adOpened[0]);
        assertEquals(activity.getTitle(), ((Toolbar) activity.findViewById(R.id.emoji_toolbar)).getTitle());
        ImageView preview = activity.findViewById(R.id.iv_preview);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The preview height is two thirds of the width less a 20dp margin on each side, in
        // integer math: a width of 320px at density 1 gives 2 × (320 − 40) / 3 = 186.
        assertEquals(2 * (metrics.widthPixels - (int) (20 * metrics.density) * 2) / 3, preview.getLayoutParams().height);
        assertEquals(R.drawable.keyboard_emoji_preview, shadowOf(preview.getDrawable()).getCreatedFromResId());

        RecyclerView grid = activity.findViewById(R.id.list_emoji);
        // The bundled list yields six tiles, and the first three show their bundled previews while
        // the loader is paused.
        assertEquals(6, grid.getAdapter().getItemCount());
        ImageView first = tile(activity, 0);
        assertEquals(R.drawable.ic_keyboard_emoji_oreo_preview, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_keyboard_emoji_blob_preview, shadowOf(tile(activity, 1).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_keyboard_emoji_twitter_preview, shadowOf(tile(activity, 2).getDrawable()).getCreatedFromResId());
        // Resuming lets the loader replace the first preview with its promotion image, which is
        // polled for up to five seconds.
        ImageLoader.getInstance().resume();
        // assets/promotion/oreo.png is a solid 0xAA7700.
        MainLooper.runUntil(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFAA7700);
        assertEquals(0xFFAA7700, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void cachedListShowsPlaceholdersForUnknownThemesAndNothingWhenAKeyIsMissing() {
        // Entries for this app's package and for an unknown package give one tile between them,
        // drawn with the first placeholder colour.
        CacheFileUtil.writeJson(plainActivity, "{\"themes\":[" + theme(BuildConfig.APPLICATION_ID) + "," + theme("com.example.other") + "]}", THEME_LIST, 0, false);
        ContentActivity activity = themeList();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.list_emoji)).getAdapter().getItemCount());
        String[] colors = activity.getResources().getStringArray(R.array.place_holder_colors);
        assertEquals(Color.parseColor(colors[0]), ((ColorDrawable) tile(activity, 0).getDrawable()).getColor());

        // One entry lacks name, and then the whole list yields no tiles, the complete entry
        // included.
        CacheFileUtil.writeJson(plainActivity, "{\"themes\":[" + theme("com.example.other") + "," + theme("com.example.more").replace("\"name\":\"n\",", "") + "]}", THEME_LIST, 0, false);
        assertEquals(0, ((RecyclerView) themeList().findViewById(R.id.list_emoji)).getAdapter().getItemCount());
    }

    @Test
    public void tileTapOpensTheThemesStorePageOrSaysError() {
        ContentActivity activity = themeList();
        tile(activity, 0).performClick();
        // The store link for the tile's package, followed by more query parameters.
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.tortatec.melons.keyboard.emoji.androidoreo&"));
        // From here Robolectric throws ActivityNotFoundException when nothing resolves an intent,
        // and the tile handles that with an error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tile(activity, 0).performClick();
        assertEquals("Error !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyOpensTheKeyboardWithThisThemeOrItsStorePage() {
        TextView apply = themeList().findViewById(R.id.tv_apply);
        // Without the keyboard package installed, the label is this fixed text and the tap opens
        // the keyboard's store page.
        assertEquals("Apply On Kiwi Keyboard", apply.getText().toString());
        apply.performClick();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.melon.android.keyboard&"));

        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = "com.melon.android.keyboard";
        // Once the package is installed, the tap sends the keyboard's action with this app's
        // package as the package_emoji extra.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(keyboard);
        apply = themeList().findViewById(R.id.tv_apply);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_apply), apply.getText().toString());
        apply.performClick();
        Intent intent = nextStarted();
        assertEquals("com.melon.android.keyboard.ui.keyboardMain", intent.getAction());
        assertEquals(BuildConfig.APPLICATION_ID, intent.getStringExtra("package_emoji"));
    }

    @Test
    public void settingsMenuShowsOnceTheLocationIsKnownAndOpensSettings() {
        // There is no menu item while the location is unknown.
        assertEquals(0, ((Toolbar) themeList().findViewById(R.id.emoji_toolbar)).getMenu().size());
        // 0, a non-EEA location, is enough for the menu to show.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("gdpr_location_state_key", 0).apply();
        Toolbar toolbar = themeList().findViewById(R.id.emoji_toolbar);
        assertEquals(1, toolbar.getMenu().size());
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingTweaksActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cacheFileKeepsTheNewestStringAndFallsBackToTheAsset() throws Exception {
        // A missing file with no matching asset reads as an empty string.
        assertEquals("", CacheFileUtil.readJson(plainActivity, "no_such_file"));
        // With no cache written, the theme list's name falls back to the bundled asset.
        assertTrue(CacheFileUtil.readJson(plainActivity, THEME_LIST).startsWith("{"));
        CacheFileUtil.writeJson(plainActivity, "first", "themes", 0, false);
        assertEquals("first", CacheFileUtil.readJson(plainActivity, "themes"));
        // Each later write replaces the earlier string, whether the last argument is false or
        // true.
        CacheFileUtil.writeJson(plainActivity, "second", "themes", 0, true);
        assertEquals("second", CacheFileUtil.readJson(plainActivity, "themes"));
        CacheFileUtil.writeJson(plainActivity, "third", "themes", 0, true);
        assertEquals("third", CacheFileUtil.readJson(plainActivity, "themes"));

        // A cache file that holds anything but strings reads as nothing; its objects are not made.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? plainActivity.getExternalCacheDir() : plainActivity.getCacheDir();
        // Overwrites the file that readJson just returned third from, since the next read changes.
        // The root is the external cache when storage is mounted, else the internal one.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(root, "themes")))) {
            out.writeObject(new Date());
        }
        assertEquals("", CacheFileUtil.readJson(plainActivity, "themes"));
    }

    @Test
    public void placeholderColoursWrapPastTheEnd() {
        String[] colors = plainActivity.getResources().getStringArray(R.array.place_holder_colors);
        // Index 1 gives colors[1]. Past the end the index wraps, so length + 2 gives colors[2],
        // for example index 7 with five colours.
        assertEquals(Color.parseColor(colors[1]), ((ColorDrawable) PlaceHolderUtils.getInstance().getPlaceHolder(plainActivity, 1)).getColor());
        assertEquals(Color.parseColor(colors[2]), ((ColorDrawable) PlaceHolderUtils.getInstance().getPlaceHolder(plainActivity, colors.length + 2)).getColor());
    }
}

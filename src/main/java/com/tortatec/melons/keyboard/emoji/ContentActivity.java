/*
 * Main screen that lists other emoji themes in a two-column grid and lets the user apply this
 * theme in a separate keyboard app, or get that app from the store. On creation it shows the
 * interstitial ad held by ApplicationContext if that ad is loaded, then builds the views and
 * adapter. It then reads the theme list JSON through CacheFileUtil and passes the parsed items to
 * EmojiAdapter. initView must run before handleJsonData because the adapter that handleJsonData
 * fills is created there. Store links try a market URI first and fall back to the web store page.
 */
package com.tortatec.melons.keyboard.emoji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evranix.consent.ConsentInfoStatus;
import com.evranix.consent.GDPRHelper;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends AppCompatActivity {

    private static final String DOWNLOAD_TEXT = "Apply On Kiwi Keyboard";

    private static final String MAIN_EMOJI_LIST_CACHE_FILE_NAME = "main_emoji_list_cache_file_name";

    /**
     * Package of the keyboard app that applies the theme; it is checked once when the views are
     * built and again on every click of the apply button.
     */
    private static final String PACKAGE_NAME = "com.melon.android.keyboard";
    private EmojiAdapter emojiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAd admobInterstitialAd = ApplicationContext.getInstance().getAdmobInterstitialAd();
        if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
            admobInterstitialAd.show();
        }
        setContentView(R.layout.activity_content);
        initView();
        String json = CacheFileUtil.readJson(this, MAIN_EMOJI_LIST_CACHE_FILE_NAME);
        handleJsonData(json);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ConsentInfoStatus consentInfoStatus = GDPRHelper.getConsentInfoStatus(getApplicationContext());
        // While the status is UNKNOWN no items are added, so the toolbar offers no way to reach
        // SettingTweaksActivity.
        if (consentInfoStatus != ConsentInfoStatus.UNKNOWN) {
            getMenuInflater().inflate(R.menu.setting_menu, menu);
        }
        return true;
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.emoji_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(ContentActivity.this, SettingTweaksActivity.class));
                return false;
            }
        });
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        final RecyclerView recyclerView = findViewById(R.id.list_emoji);
        recyclerView.setLayoutManager(gridLayoutManager);
        emojiAdapter = new EmojiAdapter(this);
        // 4 dp in pixels for this screen's density. The doubling in SpacesItemDecoration turns it
        // into three 8 dp horizontal gaps, the amount EmojiAdapter subtracts when sizing each
        // item.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics())));
        recyclerView.setAdapter(emojiAdapter);
        ImageView includeEmojiPreview = findViewById(R.id.iv_preview);
        ViewGroup.LayoutParams layoutParams = includeEmojiPreview.getLayoutParams();
        // Height is two thirds of the screen width less 20 dp on each side. Example: 1080 px wide
        // at density 3 gives 20 dp = 60 px, so (1080 - 120) * 2 / 3 = 640 px.
        layoutParams.height = 2 * (getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()) * 2) / 3;
        includeEmojiPreview.setLayoutParams(layoutParams);
        includeEmojiPreview.setImageResource(R.drawable.keyboard_emoji_preview);
        TextView tv_apply = findViewById(R.id.tv_apply);

        if (!isApkInstalled(this, PACKAGE_NAME)) {
            tv_apply.setText(DOWNLOAD_TEXT);
        }
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installation is checked again on each click, so installing the keyboard later
                // makes the button apply the theme, though its text stays the download text.
                if (isApkInstalled(ContentActivity.this, PACKAGE_NAME)) {
                    applyTheme();
                } else {
                    downloadApp(ContentActivity.this, PACKAGE_NAME);
                }
            }
        });
    }

    private void applyTheme() {
        try {
            // Asks the keyboard app to open its main screen with this app's package in the
            // package_emoji extra. Any failure, such as no activity handling the action, is only
            // logged.
            Intent intent = new Intent("com.melon.android.keyboard.ui.keyboardMain");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("package_emoji", getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for null or empty json. A missing key or a wrong type in any theme throws
     * JSONException, which drops the whole list, so the adapter keeps what it had.
     */
    private void handleJsonData(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject themeData = new JSONObject(json);
                JSONArray themeArray = themeData.getJSONArray("themes");
                ArrayList<ThemeDataItemVo> themeDataItemVos = new ArrayList<>();
                if (themeArray != null) {
                    for (int i = 0; i < themeArray.length(); i++) {
                        ThemeDataItemVo themeDataItemVo = new ThemeDataItemVo(themeArray.optJSONObject(i).getString("id"),
                                getStringArrayFromJson(themeArray.optJSONObject(i).getJSONArray("preview_image_urls")),
                                getStringArrayFromJson(themeArray.optJSONObject(i).getJSONArray("tags")),
                                themeArray.optJSONObject(i).getString("promotion_image"),
                                themeArray.optJSONObject(i).getString("name"),
                                themeArray.optJSONObject(i).getString("real_package_name"),
                                themeArray.optJSONObject(i).getString("preview_gif_image_url"),
                                themeArray.optJSONObject(i).getString("promotion_image_url"),
                                themeArray.optJSONObject(i).getInt("is_new"));
                        // Leaves out the app's own theme so the grid shows only other themes.
                        if (!themeDataItemVo.getPackage_name().equals(this.getPackageName())) {
                            themeDataItemVos.add(themeDataItemVo);
                        }
                    }
                    emojiAdapter.addThemesList(themeDataItemVos);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a JSON array into a String array. A null array gives a one-element array holding
     * null, and if a read fails, the entries from that index on stay null.
     */
    private String[] getStringArrayFromJson(JSONArray jsonArray) {
        String[] items = new String[0];
        try {
            items = new String[1];
            if (jsonArray != null) {
                items = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    items[i] = jsonArray.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }


    /**
     * A package counts as installed when the package lookup succeeds; an empty name or
     * NameNotFoundException gives false.
     */
    private static boolean isApkInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries the market URI first, then the web store page if that cannot be started, and shows a
     * toast when both fail. The NEW_TASK flag lets it start from any Context.
     */
    private static void downloadApp(Context context, String packageName) {
        String uri = "&referrer=utm_source%3D" + "emoji_app" + "%26utm_campaign%3D" + "emoji_app" + "<><><>";
        try {
            Uri url = Uri.parse("market://details?id=" + packageName + uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            try {
                String url = "https://play.google.com/store/apps/details?id=" + packageName + uri;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, "Error !", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 设置每个item的边距类
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        SpacesItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
            // In this two-column grid, odd positions sit in the right column and even ones in the
            // left. Each outer edge therefore gets double space, while the gap between columns is
            // space plus space. With space at 4 dp, both outer edges and the middle gap are 8 dp,
            // and rows are 8 dp apart from top plus bottom.
            if (parent.getChildLayoutPosition(view) % 2 == 1) {
                outRect.right = space * 2;
            } else {
                outRect.left = space * 2;
            }
        }
    }
}

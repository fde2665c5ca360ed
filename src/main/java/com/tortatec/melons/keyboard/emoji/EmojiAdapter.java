/*
 * RecyclerView adapter that shows each theme as a fixed-size preview tile, which opens that
 * theme's store page when tapped. The constructor computes the tile size once from the screen
 * width, and onCreateViewHolder applies it. Binding first sets a bundled drawable for known
 * package names, or a placeholder chosen by position, then asks the shared ImageLoader to load the
 * promotion image into the same view. addThemesList replaces the list as a whole.
 */
package com.tortatec.melons.keyboard.emoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortatec.melons.keyboard.emoji.image.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never null. Binding and getItemCount read it, and addThemesList replaces its contents.
     */
    private ArrayList<ThemeDataItemVo> mThemeDataItemVos = new ArrayList<>();
    private Context context;
    private int itemWidth;
    private int itemHeight;
    private LayoutInflater inflater;

    EmojiAdapter(Context context) {
        this.context = context;
        // Screen width less three 8 dp gaps, split between two columns; the dp value is cast to
        // int before it is tripled. Example: 1080 px at density 3 gives 8 dp = 24 px, so (1080 -
        // 72) / 2 = 504 px wide and 504 * 2 / 3 = 336 px high.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()) * 3) / 2;
        itemHeight = itemWidth * 2 / 3;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_emoji_item, parent, false);
        // The cast holds because the view is inflated with the RecyclerView as parent, which gives
        // it RecyclerView.LayoutParams; every item gets the same size.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        view.setLayoutParams(lp);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        // Positions past the end of the list, or holding null, are left unbound and keep whatever
        // the recycled view showed before.
        if (position < mThemeDataItemVos.size() && mThemeDataItemVos.get(position) != null) {
            ThemeDataItemVo themeDataItemVo = mThemeDataItemVos.get(position);
            switch (themeDataItemVo.getPackage_name()) {
                case "com.tortatec.melons.keyboard.emoji.androidoreo":
                    themeViewHolder.imageView.setImageResource(R.drawable.ic_keyboard_emoji_oreo_preview);
                    break;
                case "com.tortatec.melons.keyboard.emoji.androidblob":
                    themeViewHolder.imageView.setImageResource(R.drawable.ic_keyboard_emoji_blob_preview);
                    break;
                case "com.tortatec.melons.keyboard.emoji.emojione":
                    themeViewHolder.imageView.setImageResource(R.drawable.ic_keyboard_emoji_one_preview);
                    break;
                case "com.tortatec.melons.keyboard.emoji.twitter":
                    themeViewHolder.imageView.setImageResource(R.drawable.ic_keyboard_emoji_twitter_preview);
                    break;
                case "com.tortatec.melons.keyboard.emoji.funny":
                    themeViewHolder.imageView.setImageResource(R.drawable.ic_keyboard_emoji_funny_preview);
                    break;
                case "com.tortatec.melons.keyboard.emoji.zombie":
                    themeViewHolder.imageView.setImageResource(R.drawable.ic_keyboard_emoji_zombie_preview);
                    break;
                case "com.tortatec.melons.keyboard.emoji.glitter":
                    themeViewHolder.imageView.setImageResource(R.drawable.ic_keyboard_emoji_glitter_preview);
                    break;
                default:
                    themeViewHolder.imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
                    break;
            }

            // Copied to a final local so the click listener captures this item's package rather
            // than reading the list later.
            final String packageName = themeDataItemVo.getPackage_name();
            themeViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadApp(context, packageName);
                }
            });
            // The drawable set above comes first, so the view has an image while the promotion
            // image is being fetched.
            loadRoundImage(themeDataItemVo.getPromotion_image(), themeViewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return mThemeDataItemVos.size();
    }

    /**
     * Replaces the items rather than appending, then redraws every item; the caller's items are
     * copied into the adapter's own list.
     */
    void addThemesList(ArrayList<ThemeDataItemVo> themeDataItemVos) {
        mThemeDataItemVos.clear();
        mThemeDataItemVos.addAll(themeDataItemVos);
        notifyDataSetChanged();
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;

        ThemeViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_emoji_preview);
        }
    }

    private DisplayImageOptions.Builder imageBuilder;

    private void loadRoundImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, getDisplayOptions());
    }

    /**
     * The builder is made once and kept, and each call builds a new options object from it. Images
     * are cached in memory and on disk, decoded as RGB_565 at 2 bytes per pixel, and scaled down
     * to the view's size.
     */
    private DisplayImageOptions getDisplayOptions() {
        if (imageBuilder == null) {
            imageBuilder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY);
        }
        return imageBuilder.build();
    }

    /**
     * Opens the store page for packageName: the market URI first, the https store page if no app
     * takes it, and an error toast if neither starts.
     */
    private void downloadApp(Context context, String packageName) {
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
}

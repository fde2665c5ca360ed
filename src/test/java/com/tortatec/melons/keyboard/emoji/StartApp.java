package com.tortatec.melons.keyboard.emoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adservice.LocationServiceStub;

/**
 * The start: runs the app as Android runs it, here under Robolectric, from the manifest's launcher
 * activity, with the location lookup pointed at the stand-in in stubs/ for the country given as
 * -Dcountry (US by default). Prints each screen it reaches with its visible texts, until the theme
 * list is on screen or the app waits for the user in the consent dialog.
 * Run: mvn -q test -Dtest=StartApp -Dcountry=DE
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocationServiceStub locationService = new LocationServiceStub(0, System.getProperty("country", "US"));
        System.setProperty("consent.location.url", locationService.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            while (intent != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                intent = null;
                // Lets the app's background work and main looper run until it moves on or settles.
                for (int i = 0; i < 100 && intent == null; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog != null && dialog.isShowing()) {
                        print("Dialog over " + activity.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                        System.out.println("The app waits for the user's choice.");
                        return;
                    }
                    intent = shadowOf(activity).getNextStartedActivity();
                }
            }
        } finally {
            locationService.stop();
        }
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            String page = shadowOf((WebView) view).getLastLoadData().data;
            System.out.println("   " + page.replaceAll("(?s)<script.*?</script>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        } else if (view instanceof RecyclerView) {
            System.out.println("   [grid of " + ((RecyclerView) view).getAdapter().getItemCount() + " themes]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

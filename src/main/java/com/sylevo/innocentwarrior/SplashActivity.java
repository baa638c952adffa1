/*
 * Runs the launch screen: it shows a sequence of logos while a version check runs, then opens
 * MainActivity once both are done. onCreate sizes the logo and starts the check 300 ms later. When
 * there is more than one logo, it also starts a chain in which fadeOutAnimation and
 * fadeInAnimation call each other with the next logo index. The check's callback sets
 * isVersionCheck, which the chain's last step reads before starting the shared intent. A
 * mismatched version instead reveals a store update button, and the chain ends without navigating.
 */
package com.sylevo.innocentwarrior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.concurrent.ExecutionException;

import mehdi.sakout.fancybuttons.FancyButton;

public class SplashActivity extends AppCompatActivity {

    private ImageView imageView;
    /**
     * Shown in this order; index 0 is set first and the fade chain advances through the rest.
     */
    private int logos[] = {R.drawable.braeve, R.drawable.logo};

    private Intent intent;
    /**
     * Set by the version callback and read at the end of the fade chain; it stays false for an
     * update-required or empty result.
     */
    private boolean isVersionCheck = false;

    /**
     * Milliseconds, used both as each fade's duration and as the hold before and after fades.
     */
    private int animationTime = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Any value other than portrait or landscape leaves the requested orientation unchanged.
        String orientation = getString(R.string.htoa_orientation);
        if (orientation.equals("portrait")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("landscape")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        final AVLoadingIndicatorView avi = findViewById(R.id.AVLoadingIndicatorView);
        final TextView tvState = findViewById(R.id.state);

        final FancyButton updateButton = findViewById(R.id.btn_update);
        updateButton.setVisibility(View.INVISIBLE);
        updateButton.setOnClickListener(v -> {
            String appPackageName = getPackageName();
            try {
                // Tries the store app's market URI first; if no activity handles it, the same
                // listing opens as a web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The logo side is 40% of the shorter screen edge and is kept square; for example,
        // 1080x1920 gives 1080 * 0.4 = 432 px.
        int newSize = (int) ((width < height ? width : height) * 0.4);

        imageView = findViewById(R.id.imageView);
        imageView.setImageResource(logos[0]);
        imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = newSize;
        params.width = newSize;
        imageView.setLayoutParams(params);

        tvState.setText(R.string.version_check);
        avi.show();

        final VersionChecker versionChecker = new VersionChecker();
        intent = new Intent(this, MainActivity.class);
        versionChecker.onResult = new Runnable() {
            @Override
            public void run() {
                try {
                    // The check has finished, so get() returns its result without waiting.
                    String version = versionChecker.get();
                    // Any -DEBUG suffix is dropped before comparing; this literal has none, so it
                    // stays 1.0.43.
                    String currentVer = "1.0.43".replace("-DEBUG", "");
                    // 버전 에러 발생시..
                    if (version == null || version.isEmpty()) {
                        // Only a null result on version 1.0.0 counts as passed; an empty result,
                        // or null on any other version, leaves the flag false, so the splash never
                        // moves on.
                        if (version == null && currentVer.equals("1.0.0")) {
                            tvState.setText(R.string.sylevo);
                            isVersionCheck = true;

                            // This posted start fires only with a single logo; with more, the fade
                            // chain does the navigation.
                            new Handler().postDelayed(() -> {
                                if (logos.length == 1) {
                                    startActivity(intent);
                                    finish();
                                }
                            }, animationTime);
                        }
                    } else if (version.equals("pass")) {
                        // Passes without posting a start of its own, so with one logo nothing
                        // navigates here; with more, the chain's final step does.
                        tvState.setText(R.string.sylevo);
                        isVersionCheck = true;
                    } else if (!version.equals(currentVer)) {
                        // A mismatch stops here: the flag stays false and the now-visible button
                        // opens the store listing.
                        avi.hide();
                        updateButton.setVisibility(View.VISIBLE);
                        tvState.setText(R.string.update_version);
                    } else {
                        tvState.setText(R.string.sylevo);
                        isVersionCheck = true;

                        // Same single-logo rule as the posted start in the null branch.
                        new Handler().postDelayed(() -> {
                            if (logos.length == 1) {
                                startActivity(intent);
                                finish();
                            }
                        }, animationTime);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        };
        // Starts the check 300 ms after onCreate, on a handler bound to the thread running
        // onCreate.
        new Handler().postDelayed(() -> versionChecker.execute(), 300);

        if (logos.length > 1) {
            // With two logos the timing is: hold 2000 ms, fade out 2000, swap, fade in 2000, hold
            // 2000, so the flag is read about 8 s after onCreate.
            new Handler().postDelayed(() -> fadeOutAnimation(imageView, 0), animationTime);
        }
    }

    void fadeOutAnimation(final View viewToFadeOut, final int index) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(viewToFadeOut, "alpha", 1f, 0f);
        fadeOut.setDuration(animationTime);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Stops after the last logo has faded out; otherwise it loads the next image while
                // alpha is 0 and fades it in.
                if (index < logos.length - 1) {
                    imageView.setImageResource(logos[index + 1]);
                    fadeInAnimation(viewToFadeOut, index + 1);
                }
            }
        });
        fadeOut.start();
    }

    void fadeInAnimation(final View viewToFadeIn, final int index) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(viewToFadeIn, "alpha", 0f, 1f);
        fadeIn.setDuration(animationTime);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Forces full transparency at start so the new image does not show at full alpha
                // before the first frame.
                viewToFadeIn.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                new Handler().postDelayed(() -> {
                    // After the hold, the last logo ends the chain: MainActivity opens only if the
                    // check has already set the flag, since this is the chain's only read of it.
                    // Earlier logos loop back into fadeOutAnimation with the same index, whose end
                    // handler then moves to index + 1.
                    if (index >= logos.length - 1) {
                        if (isVersionCheck) {
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        fadeOutAnimation(viewToFadeIn, index);
                    }
                }, animationTime);
            }
        });
        fadeIn.start();
    }
}

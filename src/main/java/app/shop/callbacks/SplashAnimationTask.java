/*
 * Drives the splash screen in two steps. Kind 0 resizes the splash view and schedules a kind-1 run
 * after 2800 ms, and any other kind plays the exit animation on the logo, splash view and text
 * views. When that animation ends, a kind-0 SplashAnimatorListener takes over the next stage, so
 * the whole sequence starts from one kind-0 run.
 */
package app.shop.callbacks;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.telvario.shop.SplashActivity;

/**
 * Splash screen steps: kind 0 sizes the splash view and schedules kind 1, which runs the exit animation.
 */
public final class SplashAnimationTask implements Runnable {
   public final SplashActivity splash;
   public final int kind;

   public SplashAnimationTask(SplashActivity splash, int kind) {
      this.kind = kind;
      this.splash = splash;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0:
            SplashActivity splash = this.splash;
            int screenHeight = splash.getResources().getDisplayMetrics().heightPixels;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) splash.splashView.getLayoutParams();
            // The height is 62% of the screen height, truncated to int: a 2000 px screen gives
            // 1240 px.
            layoutParams.height = (int) ((double) screenHeight * 0.62);
            // Once the height is applied, a Handler on the main looper posts kind 1 after 2800 ms,
            // so the exit animation starts on the UI thread.
            splash.splashView.setLayoutParams(layoutParams);
            (new Handler(splash.getMainLooper())).postDelayed(new SplashAnimationTask(splash, 1), 2800L);
            break;
         // Any kind other than 0 lands here, not only 1.
         default:
            SplashActivity splashActivity = this.splash;
      
            AnimatorSet bounce = new AnimatorSet();
            ObjectAnimator rotate = ObjectAnimator.ofFloat(splashActivity.logoImage, "rotation", new float[]{0.0F, 22.0F});
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(splashActivity.logoImage, "scaleX", new float[]{1.0F, 0.3F});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(splashActivity.logoImage, "scaleY", new float[]{1.0F, 0.3F});
            ObjectAnimator moveUp = ObjectAnimator.ofFloat(splashActivity.logoImage, "translationY", new float[]{0.0F, -80.0F});
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(splashActivity.logoImage, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator bgUp = ObjectAnimator.ofFloat(splashActivity.splashView, "translationY", new float[]{0.0F, -60.0F});
            // The logo turns 22 degrees, shrinks to 30%, rises 80 px and fades out while the
            // splash view rises 60 px, all in one 800 ms eased set.
            bounce.playTogether(rotate, scaleX, scaleY, moveUp, fadeOut, bgUp);
            bounce.setDuration(800L);
            bounce.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet textFade = new AnimatorSet();
            ObjectAnimator titleFade = ObjectAnimator.ofFloat(splashActivity.titleView, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator footerFade = ObjectAnimator.ofFloat(splashActivity.tagView, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator subFade = ObjectAnimator.ofFloat(splashActivity.subtitleView, "alpha", new float[]{1.0F, 0.0F});
            textFade.playTogether(titleFade, footerFade, subFade);
            textFade.setDuration(800L);
            // The text fade also lasts 800 ms but accelerates, so the text stays mostly visible
            // early and drops off at the end.
            textFade.setInterpolator(new AccelerateInterpolator());
            AnimatorSet exitAnimation = new AnimatorSet();
            // Both sets run together, so the listener fires once, after 800 ms, when both have
            // finished.
            exitAnimation.playTogether(bounce, textFade);
            exitAnimation.addListener(new SplashAnimatorListener(splashActivity, 0));
            exitAnimation.start();
      }
   }
}

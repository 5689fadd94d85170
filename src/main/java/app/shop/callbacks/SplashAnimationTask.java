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
            SplashActivity a0 = this.splash;
            int h = a0.getResources().getDisplayMetrics().heightPixels;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) a0.splashView.getLayoutParams();
            lp.height = (int) ((double) h * 0.62);
            a0.splashView.setLayoutParams(lp);
            (new Handler(a0.getMainLooper())).postDelayed(new SplashAnimationTask(a0, 1), 2800L);
            break;
         default:
            SplashActivity a1 = this.splash;
      
            AnimatorSet bounce = new AnimatorSet();
            ObjectAnimator rotate = ObjectAnimator.ofFloat(a1.logoImage, "rotation", new float[]{0.0F, 22.0F});
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(a1.logoImage, "scaleX", new float[]{1.0F, 0.3F});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(a1.logoImage, "scaleY", new float[]{1.0F, 0.3F});
            ObjectAnimator moveUp = ObjectAnimator.ofFloat(a1.logoImage, "translationY", new float[]{0.0F, -80.0F});
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(a1.logoImage, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator bgUp = ObjectAnimator.ofFloat(a1.splashView, "translationY", new float[]{0.0F, -60.0F});
            bounce.playTogether(rotate, scaleX, scaleY, moveUp, fadeOut, bgUp);
            bounce.setDuration(800L);
            bounce.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet textFade = new AnimatorSet();
            ObjectAnimator titleFade = ObjectAnimator.ofFloat(a1.titleView, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator footerFade = ObjectAnimator.ofFloat(a1.footerView, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator subFade = ObjectAnimator.ofFloat(a1.subtitleView, "alpha", new float[]{1.0F, 0.0F});
            textFade.playTogether(titleFade, footerFade, subFade);
            textFade.setDuration(800L);
            textFade.setInterpolator(new AccelerateInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(bounce, textFade);
            set.addListener(new SplashAnimatorListener(a1, 0));
            set.start();
      }
   }
}

/*
 * Continues the splash sequence after the exit animation. Kind 0 hides the logo and text views and
 * grows the footer view into sight, then chains a kind-1 listener. Kind 1, after a pause, fades
 * and enlarges the footer away and then hands off to an AnimatorEndListener with kind 1.
 */
package app.shop.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.telvario.shop.SplashActivity;

import app.anim.AnimatorEndListener;

/**
 * Splash animation listener: kind 0 shows the bottom view, kind 1 fades it out again.
 */
public final class SplashAnimatorListener extends AnimatorListenerAdapter {
   public final SplashActivity splash;
   public final int kind;

   public SplashAnimatorListener(SplashActivity splash, int kind) {
      this.kind = kind;
      this.splash = splash;
   }

   public final void onAnimationEnd(Animator animation) {
      SplashActivity splash = this.splash;
      switch (kind) {
         case 0: {
            // INVISIBLE rather than GONE keeps these views' layout space, so the positions of the
            // other views stay as they were.
            splash.logoImage.setVisibility(View.INVISIBLE);
            splash.titleView.setVisibility(View.INVISIBLE);
            splash.tagView.setVisibility(View.INVISIBLE);
            splash.subtitleView.setVisibility(View.INVISIBLE);
            splash.footerView.setVisibility(View.VISIBLE);
            // The starting values match the animators' first frame, so the footer never shows at
            // full opacity and size before the entrance starts.
            splash.footerView.setAlpha(0.0F);
            splash.footerView.setScaleX(0.85F);
            splash.footerView.setScaleY(0.85F);
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(splash.footerView, "alpha", new float[]{0.0F, 1.0F});
            ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(splash.footerView, "scaleX", new float[]{0.85F, 1.0F});
            ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(splash.footerView, "scaleY", new float[]{0.85F, 1.0F});
            AnimatorSet enter = new AnimatorSet();
            enter.playTogether(alphaIn, scaleXIn, scaleYIn);
            enter.setDuration(600L);
            enter.setInterpolator(new DecelerateInterpolator());
            // Chaining kind 1 here makes the fade-out begin only after the 600 ms entrance has
            // ended.
            enter.addListener(new SplashAnimatorListener(splash, 1));
            enter.start();
            return;
         }
         // Any kind other than 0 runs this branch.
         default: {
            ObjectAnimator alphaOut = ObjectAnimator.ofFloat(splash.footerView, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(splash.footerView, "scaleX", new float[]{1.0F, 1.15F});
            ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(splash.footerView, "scaleY", new float[]{1.0F, 1.15F});
            AnimatorSet brandAnim = new AnimatorSet();
            brandAnim.playTogether(alphaOut, scaleXOut, scaleYOut);
            brandAnim.setDuration(500L);
            // The 600 ms start delay keeps the footer fully visible before it fades out over 500
            // ms while scaling to 115%.
            brandAnim.setStartDelay(600L);
            brandAnim.setInterpolator(new AccelerateInterpolator());
            brandAnim.addListener(new AnimatorEndListener(1, this));
            brandAnim.start();
            return;
         }
      }
   }
}

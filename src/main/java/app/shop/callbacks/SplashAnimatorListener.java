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
      SplashActivity a = this.splash;
      switch (kind) {
         case 0: {
            a.logoImage.setVisibility(View.INVISIBLE);
            a.titleView.setVisibility(View.INVISIBLE);
            a.footerView.setVisibility(View.INVISIBLE);
            a.subtitleView.setVisibility(View.INVISIBLE);
            a.bottomView.setVisibility(View.VISIBLE);
            a.bottomView.setAlpha(0.0F);
            a.bottomView.setScaleX(0.85F);
            a.bottomView.setScaleY(0.85F);
            ObjectAnimator aIn = ObjectAnimator.ofFloat(a.bottomView, "alpha", new float[]{0.0F, 1.0F});
            ObjectAnimator xIn = ObjectAnimator.ofFloat(a.bottomView, "scaleX", new float[]{0.85F, 1.0F});
            ObjectAnimator yIn = ObjectAnimator.ofFloat(a.bottomView, "scaleY", new float[]{0.85F, 1.0F});
            AnimatorSet enter = new AnimatorSet();
            enter.playTogether(aIn, xIn, yIn);
            enter.setDuration(600L);
            enter.setInterpolator(new DecelerateInterpolator());
            enter.addListener(new SplashAnimatorListener(a, 1));
            enter.start();
            return;
         }
         default: {
            ObjectAnimator aOut = ObjectAnimator.ofFloat(a.bottomView, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator xOut = ObjectAnimator.ofFloat(a.bottomView, "scaleX", new float[]{1.0F, 1.15F});
            ObjectAnimator yOut = ObjectAnimator.ofFloat(a.bottomView, "scaleY", new float[]{1.0F, 1.15F});
            AnimatorSet brandAnim = new AnimatorSet();
            brandAnim.playTogether(aOut, xOut, yOut);
            brandAnim.setDuration(500L);
            brandAnim.setStartDelay(600L);
            brandAnim.setInterpolator(new AccelerateInterpolator());
            brandAnim.addListener(new AnimatorEndListener(1, this));
            brandAnim.start();
            return;
         }
      }
   }
}

package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

import app.shop.callbacks.SplashAnimatorListener;

import com.telvario.shop.MainActivity;
import com.telvario.shop.SplashActivity;

/**
 * Kind 1 ends the splash: when the last splash animation ends it opens the home screen and
 * closes the splash.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final SplashAnimatorListener owner;

    public AnimatorEndListener(int kind, SplashAnimatorListener owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SplashActivity splash = owner.splash;
        splash.startActivity(new Intent(splash, MainActivity.class));
        splash.finish();
    }
}

/*
 * Shows the launch screen and passes its views to a SplashAnimationTask posted on the root view.
 * View.post runs the task on the UI thread once the view is attached, after onCreate returns.
 */
package com.telvario.shop;

import app.shop.callbacks.SplashAnimationTask;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    public View splashView, titleView, subtitleView, tagView, footerView;
    public ImageView logoImage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashView = findViewById(R.id.splashView);
        titleView = findViewById(R.id.splashTitle);
        subtitleView = findViewById(R.id.subtitleText);
        tagView = findViewById(R.id.tagText);
        footerView = findViewById(R.id.footerText);
        logoImage = findViewById(R.id.logoImage);

        splashView.post(new SplashAnimationTask(this, 0));
    }

    /**
     * Back is ignored because super is not called.
     */
    @Override
    public final void onBackPressed() {
        // Disabled during splash
    }
}

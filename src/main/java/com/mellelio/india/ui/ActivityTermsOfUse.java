/*
 * Shows one bundled HTML page from the app's assets in a WebView, with a matching title, chosen by
 * the "show" string extra; the back image closes the screen.
 */
package com.mellelio.india.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellelio.india.R;

public class ActivityTermsOfUse extends AppCompatActivity {

    public String app_info = "file:///android_asset/html/app_info.html";
    public String features = "file:///android_asset/html/features.html";
    public String copy_right = "file:///android_asset/html/copy_right.html";
    public String disclaimer = "file:///android_asset/html/disclaimer.html";
    public String source_legal = "file:///android_asset/html/source_legal.html";
    public String content_legal = "file:///android_asset/html/content_legal.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        Bundle bundle = getIntent().getExtras();
        // The switch below throws NullPointerException if "show" is missing, since Java cannot
        // switch on a null String.
        String show = bundle.getString("show");

        WebView webView  = findViewById(R.id.webView);
        TextView tv_title = findViewById(R.id.title);
        // Loads the title font from assets on every creation.
        Typeface face = Typeface.createFromAsset(getAssets(), "MetaPro-Bold.otf");
        tv_title.setTypeface(face);

        // Keys "source" and "content" differ from the field names. Any other key matches no case,
        // leaving the WebView blank and the layout's title unchanged.
        switch (show){
            case "app_info" :
                webView.loadUrl(app_info);
                tv_title.setText("Application Release Information");
                break;
            case "features":
                webView.loadUrl(features);
                tv_title.setText("App Features");
                break;
            case "copy_right":
                webView.loadUrl(copy_right);
                tv_title.setText("Copy Rights");
                break;
            case "disclaimer":
                webView.loadUrl(disclaimer);
                tv_title.setText("Disclaimer");
                break;
            case "source":
                webView.loadUrl(source_legal);
                tv_title.setText("Legal Information Of Source Code");
                break;
            case "content":
                webView.loadUrl(content_legal);
                tv_title.setText("Legal Information Of Content Used");
                break;
        }

        ImageView back = findViewById(R.id.img_home);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the activity returns to whichever screen launched it.
                finish();
            }
        });


    }
}

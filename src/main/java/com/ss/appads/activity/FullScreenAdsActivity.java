/*
 * Shows one campaign as a full-screen image ad. The campaign arrives as a parcelable intent extra,
 * and Glide loads its image. A tap on the image opens the campaign's tracking link, and the close
 * icon finishes the activity. An optional IMAGE_URL extra replaces the campaign thumbnail. The
 * static context field is set in onCreate and cleared in onDestroy only when it still points at
 * this instance.
 */
package com.ss.appads.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ss.appads.R;
import com.ss.appads.data.Constant;
import com.ss.appads.model.CampaignModel;

public class FullScreenAdsActivity extends AppCompatActivity {
    //Context declaration
    static Context mContext;

    //CampaignModel declaration
    CampaignModel campaignModel;

    //RelativeLayout declaration
    RelativeLayout rl_static_banner_full;

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the ad image can take the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_ads);
        // mContext is static, so it points at the most recently created instance until that
        // instance is destroyed; the click handler below uses its own instance.
        mContext = this;
        //getting campaign model from intent
        Intent i = getIntent();
        // The intent must carry a CampaignModel under CAMPAIGN_MODEL, because its thumbnail and
        // tracking_link are read below without a null check.
        campaignModel = i.getParcelableExtra(Constant.CAMPAIGN_MODEL);

        rl_static_banner_full = findViewById(R.id.rl_static_banner_full);
        rl_static_banner_full.setVisibility(View.VISIBLE);


        ImageView mImageView = findViewById(R.id.thumbnail_780_1024);
        ImageView img_close = findViewById(R.id.img_close);


        String thumbnailUrl = campaignModel.thumbnail;
        // Check if IMAGE_URL has passed by user or not
        if (getIntent().getStringExtra(Constant.IMAGE_URL) != null){
            thumbnailUrl = getIntent().getStringExtra(Constant.IMAGE_URL);
        }

        //Load the URL into ImageView
        Glide.with(mContext).load(thumbnailUrl).into(mImageView);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets whatever app handles the link start in its own task instead of on
                // top of this ad.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(campaignModel.tracking_link));
                FullScreenAdsActivity.this.startActivity(intent);

            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenAdsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Comparing identity keeps a newer instance's reference in place when an older instance is
        // destroyed after it was created.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }
}

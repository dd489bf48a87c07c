/*
 * Supplies the pages of an onboarding carousel, four or five depending on overlay support, each
 * with an image, a raw video clip, a title and a description. Each page is inflated on demand with
 * its image and video sized to 60% of the screen height and the video set to center-crop scaling.
 * The root view of each page is saved in its item so a caller can reach the page's video view
 * through getView and start it using the raw id from getRawData.
 */
package com.brinoto.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brinoto.R;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.scalablevideo.ScalableType;
import com.brinoto.scalablevideo.ScalableVideoView;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;

import java.io.IOException;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * title and desc are string resource ids, rawVideoId a raw video resource and drawableId the
     * preview image; view is set when the page is instantiated.
     */
    public static class Item {
        int rawVideoId;
        int drawableId;
        int title;
        View view;
        int desc;

        public Item(int rawVideoId, int drawableId, int title, int desc) {
            super();
            this.rawVideoId = rawVideoId;
            this.drawableId = drawableId;
            this.title = title;
            this.desc = desc;
        }
    }

    private LayoutInflater inflater;
    private Context mContext;
    private int mCurrent = 0;
    private Item arrView[];

    public ViewPagerAdapter(Context context, AppBaseFragment fragment) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The fifth page is included only when overlays are supported.
        if (Utils.isOverlaySupported()) {
            arrView = new Item[5];
        }else{
            arrView = new Item[4];
        }
        arrView[0] = new Item(R.raw.onboard1, R.drawable.onboard1, R.string.string_motionart, R.string.onboard_desc_motionart);
        arrView[1] = new Item(R.raw.onboard2, R.drawable.onboard2, R.string.string_animate, R.string.onboard_desc_animate);
        arrView[2] = new Item(R.raw.onboard3, R.drawable.onboard3, R.string.pin_mask, R.string.onboard_desc_mask);
        arrView[3] = new Item(R.raw.onboard4, R.drawable.onboard4, R.string.string_geometry, R.string.onboard_desc_geometry);
        if (Utils.isOverlaySupported()) {
            arrView[4] = new Item(R.raw.onboard5, R.drawable.onboard5, R.string.string_camera_fx, R.string.onboard_desc_overlay);
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return arrView.length;
    }

    public int getRawData(int position) {
        return arrView[position].rawVideoId;
    }

    /**
     * Returns null for a page that has not been instantiated yet.
     */
    public View getView(int position) {
        return arrView[position].view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.carousel_view_item, container, false);
        final ImageView imageView = view.findViewById(R.id.imageView);
        final ScalableVideoView scalableVideoView = view.findViewById(R.id.bgVideoView);
        try {
            // Height is 60% of the screen, for example 1200 px on a 2000 px screen; the width
            // keeps the layout's own value.
            int height = (int) (Utils.getScreenHeight(mContext) * 0.6f);
            // This cast requires the video view's parent in carousel_view_item to be a
            // RelativeLayout. The one params object is then shared by the image and the video
            // view.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) scalableVideoView.getLayoutParams();
            layoutParams.height=height;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(arrView[position].drawableId);
            scalableVideoView.setRawData(arrView[position].rawVideoId);
            scalableVideoView.setLayoutParams(layoutParams);
            // Center-crop fills the fixed-height box, so the video may be cropped at the edges.
            scalableVideoView.setScalableType(ScalableType.CENTER_CROP);
        } catch (IOException e) {
            e.printStackTrace();
        }
        TextView txtTitle = view.findViewById(R.id.txtTitle), txtDesc = view.findViewById(R.id.txtDesc);
        txtTitle.setText(mContext.getResources().getString(arrView[position].title));
        txtDesc.setText(mContext.getResources().getString(arrView[position].desc));
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_BOLD, txtTitle);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, txtDesc);
        container.addView(view);
        // Saved so getView can hand the page to a caller that starts its video.
        arrView[position].view = view;
        return view;
    }

    public void setCurrent(int position) {
        mCurrent = position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild all pages on a data set change.
        return POSITION_NONE;
    }
}

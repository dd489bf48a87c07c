/*
 * Builds a tutorial page of four rows, each pairing a looping, muted video with a title and a
 * description, and three of them also carry an image. onCreateView() binds the views and then
 * calls createVideoViewWithAspectRatio() once per row. That call sets the texts, sizes the video
 * and the optional image to the screen width minus a fixed margin, and starts playback once the
 * player is prepared.
 */
package com.mivonor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.czp.motion.R;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.scalablevideo.ScalableType;
import com.brinoto.scalablevideo.ScalableVideoView;
import com.brinoto.util.Utils;

public class NewTutorialFragment extends BaseFragment {

    private ScalableVideoView video1;
    private ScalableVideoView video2;
    private ScalableVideoView video3;
    private ScalableVideoView video4;

    private TextView tvTitle1;
    private TextView tvTitle2;
    private TextView tvTitle3;
    private TextView tvTitle4;

    private TextView tvDesc1;
    private TextView tvDesc2;
    private TextView tvDesc3;
    private TextView tvDesc4;

    /**
     * There is no image1: the first, introductory row passes null for its image and so skips image
     * sizing.
     */
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_new_tutorial, container, false);
        video1 = view.findViewById(R.id.video1);
        video2 = view.findViewById(R.id.video2);
        video3 = view.findViewById(R.id.video3);
        video4 = view.findViewById(R.id.video4);

        tvTitle1 = view.findViewById(R.id.tvTitle1);
        tvTitle2 = view.findViewById(R.id.tvTitle2);
        tvTitle3 = view.findViewById(R.id.tvTitle3);
        tvTitle4 = view.findViewById(R.id.tvTitle4);

        tvDesc1 = view.findViewById(R.id.tvDesc1);
        tvDesc2 = view.findViewById(R.id.tvDesc2);
        tvDesc3 = view.findViewById(R.id.tvDesc3);
        tvDesc4 = view.findViewById(R.id.tvDesc4);

        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        image4 = view.findViewById(R.id.image4);

        // The empty title hides this row's title view, and the image ratio of 0f is never used
        // because the image is null.
        createVideoViewWithAspectRatio(video1, tvTitle1, null,tvDesc1, R.raw.compare, "", "只需要3步就可以轻松创建属于你的LivePhoto！", 1.58f, 0f);
        createVideoViewWithAspectRatio(video2, tvTitle2, image2, tvDesc2, R.raw.path, "步骤1：路径", "绘制动画路径", 0.7157f, 6.79f);
        createVideoViewWithAspectRatio(video3, tvTitle3, image3, tvDesc3, R.raw.anchors, "步骤2：锚点", "添加锚点以约束流动", 0.7455f, 6.467f);
        createVideoViewWithAspectRatio(video4, tvTitle4, image4, tvDesc4, R.raw.freeze, "步骤3：蒙版锁定", "用蒙层冻结不需要流动的区域", 0.79f, 7.0f);
        return view;
    }

    /**
     * Heights are derived as width divided by ratio, where width is the screen width less 60dp.
     * For example, with a 1080px screen and 60dp equal to 180px, width is 900, video1 gets
     * (int)(900 / 1.58) = 569px and image2 gets (int)(900 / 6.79) = 132px; the cast truncates
     * rather than rounds. A ratio of 0 would divide to infinity, so the callers pass 0 only with a
     * null image.
     */
    private void createVideoViewWithAspectRatio(ScalableVideoView videoView,
                                                TextView tvTitle,
                                                ImageView image,
                                                TextView tvDesc,
                                                int id,
                                                String title,
                                                String text,
                                                float videoAspectRatio,
                                                float imageAspectRatio
                                                ) {
        try {
            // A row whose title is empty uses GONE, so the title takes no space in the layout
            // instead of leaving a blank line.
            tvTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
            tvTitle.setText(title);
            tvDesc.setText(text);

            videoView.setRawData(id);
            videoView.setScalableType(ScalableType.CENTER_CROP);
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            float w = Utils.getScreenWidth(getContext()) - Utils.dp2px(getContext(), 60.0f);
            int h = (int) (w / videoAspectRatio);
            lp.height = h;
            videoView.setLayoutParams(lp);

            if (image != null) {
                ViewGroup.LayoutParams ivLp = image.getLayoutParams();
                float iw = Utils.getScreenWidth(getContext()) - Utils.dp2px(getContext(), 60.0f);
                int ih = (int) (iw / imageAspectRatio);
                ivLp.height = ih;
                image.setLayoutParams(ivLp);
            }


            // Looping, zero volume and start() are applied only in the prepare callback, after the
            // raw resource is ready to play.
            videoView.prepareAsync(mediaPlayer -> {
                videoView.setLooping(true);
                videoView.setVolume(0, 0);
                videoView.start();
            });
        } catch (Exception e) {
            // Any failure while setting up one row is printed and swallowed, so the remaining rows
            // still get their own calls from onCreateView().
            e.printStackTrace();
        }
    }
}

/*
 * Fragment that shows a title and plays one APNG URL through two separate APngPlayer instances.
 * newInstance puts the title and URL in the arguments, and onCreateView reads them back, builds
 * both players and wires three click targets. One button pauses or resumes the first player, and
 * each image view starts or stops its own player. Only the first player receives the fragment's
 * listener field.
 */
package com.brinoto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.sahasbhop.flog.FLog;
import com.brinoto.R;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.view.apng.APngPlayer;

public class AnimatedImageFragment extends BaseFragment {
    private ImageView imageView;
    private ImageView image_view_2;
    TextView frameText;
    APngPlayer player;


    Interfaces.OnApngBitmapCallbackListener listener;

    /**
     * Use this rather than the constructor: onCreateView reads title and url from these arguments
     * and cannot run on a fragment created without them.
     */
    public static AnimatedImageFragment newInstance(String title, String url) {
        AnimatedImageFragment pageFragment = new AnimatedImageFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_animated_image, null);
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        String url = bundle.getString("url");
        TextView tvGIF = (TextView) rootView.findViewById(R.id.text_view);
        frameText = (TextView) rootView.findViewById(R.id.frametext);
        TextView secondsCounter = (TextView) rootView.findViewById(R.id.secondsCounter);
        tvGIF.setText(title);

        player = new APngPlayer(getContext(), url, listener);
        // Second player on the same URL; its running state is kept apart from the first player.
        final APngPlayer secondPlayer = new APngPlayer(getContext(), url, null);



        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        image_view_2 = (ImageView) rootView.findViewById(R.id.image_view_2);
        rootView.findViewById(R.id.pauseResume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A running player that is not paused gets paused. In every other state, including
                // never started, resume() is called.
                if (player.isRunning()&&!player.isPaused()) {



                    player.pause();
                }
                else {
                    player.resume();
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // Tapping while the first player runs stops it. Otherwise setNumPlays(3) is
                // applied before every start.
                if (player.isRunning()) {
                    FLog.v("Stop animation");
                    player.stop();
                } else {
                    FLog.v("Start animation");
                    player.setNumPlays(3);
                    player.start();
                }
            }
        });
        image_view_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (secondPlayer == null) {
                    return;
                }
                // Same toggle as the first image view, but for the second player only; the pause
                // button never touches it.
                if (secondPlayer.isRunning()) {
                    FLog.v("Stop animation");
                    secondPlayer.stop();


                } else {
                    FLog.v("Start animation");
                    secondPlayer.setNumPlays(3);
                    secondPlayer.start();


                }
            }
        });
        return rootView;
    }


}

/*
 * Inflates slider layouts, wires the contained slider to the caller's listener, position and
 * starting progress, and fills or hides a shared title view. getSlider picks one of four layouts
 * by SliderType, getTwoColorSlider builds a gradient slider between two colors, and getSeekbarView
 * wraps a platform SeekBar. The shorter overloads pass a progress of 0.
 */
package com.brinoto.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinoto.R;
import com.brinoto.colorpicker.BaseSeekBar;
import com.brinoto.colorpicker.ColorGradientSlider;
import com.brinoto.colorpicker.HueColorSlider;
import com.brinoto.colorpicker.TwoWaySlider;
import com.brinoto.feed.Enums;
import com.brinoto.interfaces.Interfaces;

public class SliderUtil {
    public static View getSlider(Context context, Enums.SliderType sliderStyle, int position, Interfaces.OnProgressUpdateListener onProgressUpdateListener, String title) {
        return getSlider(context, sliderStyle, position, onProgressUpdateListener, title, 0);
    }

    public static View getSlider(Context context, Enums.SliderType sliderStyle, int position, Interfaces.OnProgressUpdateListener onProgressUpdateListener, String title, int progress) {
        View view = null;
        // Only NORMAL, NORMAL_TOUCHUP, HUE and TWOWAY build a view; any other type leaves view
        // null, skips the title step and returns null.
        switch (sliderStyle) {
            case NORMAL: {
                // Inflating with a null root leaves the layout's own layout_ attributes unapplied
                // until the caller adds the view to a parent.
                view = LayoutInflater.from(context).inflate(R.layout.view_slider_normal, null);
                BaseSeekBar seekBar = (BaseSeekBar) view.findViewById(R.id.normalSlider);
                seekBar.setOnProgressUpdateListener(onProgressUpdateListener);
                seekBar.setPosition(position);
                seekBar.setProgress(progress);
                break;
            }
            case NORMAL_TOUCHUP: {
                view = LayoutInflater.from(context).inflate(R.layout.view_slider_normal, null);
                BaseSeekBar seekBar = (BaseSeekBar) view.findViewById(R.id.normalSlider);
                // Same layout as NORMAL; the only difference is turning off run-time progress
                // updates before the listener is attached.
                seekBar.setProgressRunTime(false);
                seekBar.setOnProgressUpdateListener(onProgressUpdateListener);
                seekBar.setPosition(position);
                seekBar.setProgress(progress);
                break;
            }
            case HUE: {
                view = LayoutInflater.from(context).inflate(R.layout.view_slider_colorpicker, null);
                HueColorSlider hueColorSlider = (HueColorSlider) view.findViewById(R.id.hueColorPicker);
                hueColorSlider.setOnProgressUpdateListener(onProgressUpdateListener);
                hueColorSlider.setPosition(position);
                // The hue slider takes the starting value through setHue rather than setProgress.
                hueColorSlider.setHue(progress);
                break;
            }
            case TWOWAY: {
                view = LayoutInflater.from(context).inflate(R.layout.view_slider_twoway, null);
                TwoWaySlider twoWaySlider = (TwoWaySlider) view.findViewById(R.id.twoWaySlider);
                twoWaySlider.setOnProgressUpdateListener(onProgressUpdateListener);
                // Unlike the other cases, progress is set before position here.
                twoWaySlider.setProgress(progress);
                twoWaySlider.setPosition(position);
                break;
            }
        }
        if (view != null) {
            // Every layout used here must contain a sliderTitle TextView; a null or empty title
            // hides it with GONE, so it takes no space.
            TextView textView = (TextView) view.findViewById(R.id.sliderTitle);
            FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
            if (!TextUtils.isEmpty(title)) {
                textView.setText(title);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        return view;
    }


    public static View getTwoColorSlider(Context context, int position, Interfaces.OnProgressUpdateListener onProgressUpdateListener, String title, int startColor, int endColor) {
        return SliderUtil.getTwoColorSlider(context, position, onProgressUpdateListener, title, startColor, endColor, 0);
    }

    public static View getTwoColorSlider(Context context, int position, Interfaces.OnProgressUpdateListener onProgressUpdateListener, String title, int startColor, int endColor, int progress) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_slider_twocolor, null);
        ColorGradientSlider colorGradientSlider = (ColorGradientSlider) view.findViewById(R.id.twoColorSlider);
        colorGradientSlider.setOnProgressUpdateListener(onProgressUpdateListener);
        colorGradientSlider.setPosition(position);
        // Padding is cleared and both colors are set before the progress is applied.
        colorGradientSlider.setPadding(0, 0, 0, 0);
        colorGradientSlider.setStartEndColor(startColor, endColor);
        colorGradientSlider.setProgress(progress);
        TextView textView = (TextView) view.findViewById(R.id.sliderTitle);
        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setVisibility(View.GONE);
        }
        return view;
    }

    public static View getSeekbarView(Context context, SeekBar.OnSeekBarChangeListener listener, String title, int progress) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_seekbar_normal, null);
        // A plain SeekBar, so changes go through the platform listener rather than
        // OnProgressUpdateListener, and no position is passed.
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.normalSlider);
        seekBar.setOnSeekBarChangeListener(listener);
        seekBar.setProgress(progress);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.sliderTitle);
            FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
            // Same title rule as getSlider: shown when non-empty, otherwise gone.
            if (!TextUtils.isEmpty(title)) {
                textView.setText(title);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        return view;
    }

}

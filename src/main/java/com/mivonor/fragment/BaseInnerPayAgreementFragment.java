package com.mivonor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivonor.R;
import com.mivonor.utils.ThemeUtils;

/**
 * Shows one themed text block. getPayAgreementDesc is called each time the view is created. It is
 * package-private, so implementations must live in com.mivonor.fragment.
 */
public abstract class BaseInnerPayAgreementFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baselib_inner_fm_pay_agreement, container, false);
        TextView tvDesc = view.findViewById(R.id.tvDesc);
        tvDesc.setTextColor(ThemeUtils.getTextColor());
        tvDesc.setText(getPayAgreementDesc());
        return view;
    }

    abstract String getPayAgreementDesc();
}

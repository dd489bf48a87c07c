/*
 * Builds the start screen. It binds five image buttons that open pages through static
 * BrinotoFragmentActivity calls, and removes a fixed substring from the title. If a user with an
 * id is stored, it requests that user from the meta-data baseUrl. A successful parse saves the
 * user and posts a PurchaseFinishedEvent. A failed request is ignored.
 */
package com.mivonor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mivonor.model.ResultData;
import com.mivonor.model.User;
import com.mivonor.urlhttputils.CallBackUtil;
import com.mivonor.urlhttputils.UrlHttpUtil;
import com.mivonor.utils.ManifestUtils;
import com.czp.motion.R;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.Events;

/**
 * Start screen. Its buttons open pages through BrinotoFragmentActivity, and the stored user is
 * refreshed from the server each time the view is created.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Bound in onCreateView before initView reads them.
     */
    private ImageView ivVip, linGallery, linMyCreation, ivMenu, linTutorial;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fm_home, container, false);

        linGallery = v.findViewById(R.id.lin_gallery);
        linMyCreation = v.findViewById(R.id.lin_my_creation);
        linTutorial = v.findViewById(R.id.lin_tutorial);
        ivVip = v.findViewById(R.id.ivVip);
        ivMenu = v.findViewById(R.id.menu);

        TextView tvTitle = v.findViewById(R.id.tvTitle);
        // String.replace removes every occurrence of the substring, not just the first, so a title
        // holding it twice loses both.
        tvTitle.setText(tvTitle.getText().toString().replace("图片", ""));



        // The order matters. The fields must be bound before initView attaches listeners, and the
        // user refresh runs on every view creation.
        initView();
        updateUserInfo();

        return v;
    }

    private void initView() {
        linGallery.setOnClickListener(view -> BrinotoFragmentActivity.gotoGalleryFragment(getContext()));
        linMyCreation.setOnClickListener(view -> BrinotoFragmentActivity.gotoDraftFragment(getContext()));
        ivVip.setOnClickListener(view -> BrinotoFragmentActivity.gotoVipFragment(getContext()));
        ivMenu.setOnClickListener(view -> BrinotoFragmentActivity.gotoNewSettingsFragment(getContext()));
        linTutorial.setOnClickListener(view -> BrinotoFragmentActivity.gotoNewTutorialPage(getContext()));
    }

    /**
     * Returns at once when nothing can be requested. Otherwise the result arrives later through
     * the callback.
     */
    private void updateUserInfo () {
        // Skips logged-out users and users without an id. Without this guard the request would go
        // to a path ending in /api/user/ with no id.
        if (!User.isLogin() || User.currentUser.id == null || User.currentUser.id.isEmpty()) {
            return;
        }
        // The URL is baseUrl plus /api/user/ plus the id. For example, a baseUrl of B and an id of
        // 42 give B/api/user/42. The null argument means the request has no parameters.
        UrlHttpUtil.get(ManifestUtils.readMetaData(requireContext(), "baseUrl") + "/api/user/" + User.currentUser.id, null, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(final int code, final String msg) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    // A parse error is caught and logged, leaving the stored user unchanged. A
                    // response without data passes null to saveUser. Open screens re-read the
                    // saved VIP state.
                    ResultData<User> userResultData = JSON.parseObject(response, new TypeReference<ResultData<User>>(){});
                    User.saveUser(userResultData.data);
                    // Listeners of the purchase event treat it as a signal to re-check membership
                    // after the user is saved.
                    BrinotoEventBus.getDefault().post(new Events.PurchaseFinishedEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Shows a no-title dialog with the medal tip layout, which is closed by its one button. The view
 * hierarchy is inflated once and kept in rootView, so a later onCreateView returns the same views.
 * The window is made transparent and sized to its content only during that first inflation.
 * newInstance attaches an empty argument bundle.
 */
package com.yf.smart.weloopx.module.personal.profile;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

public class MedalTipFragment extends DialogFragment {

    View rootView;
    ImageView iconView;
    TextView titleView;
    TextView tipView;
    TextView knowButton;

    public static MedalTipFragment newInstance() {
        MedalTipFragment fragment = new MedalTipFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets DialogFragment pick the default theme for STYLE_NO_TITLE.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // The guard skips inflation and window setup when the cached view already exists.
        if (null == rootView) {
            // The window content view is passed only for layout parameters. Because attachToRoot
            // is false, the dialog attaches the returned view itself.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_medal_tip, window.findViewById(android.R.id.content), false);

            // ColorDrawable(0) is fully transparent, so only the layout's own background shows
            // around the content.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            initViews();
        }
        return rootView;
    }

    private void initViews() {
        iconView = rootView.findViewById(R.id.ivTitleIcon);
        titleView = rootView.findViewById(R.id.tvTitle);
        tipView = rootView.findViewById(R.id.tvTip);
        // The layout must declare bIKnow as a Button, or this cast throws. Button extends
        // TextView, so it fits the field.
        knowButton = (Button) rootView.findViewById(R.id.bIKnow);

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss, this does not throw if the fragment state has already been
                // saved.
                dismissAllowingStateLoss();
            }
        });

    }
}

/*
 * Runs the profile tab: a pull-to-refresh screen with a nickname, a medal header, a two-column
 * grid of personal bests, and option rows that open other screens. PersonalPresenter loads data
 * and reports back through onDataLoaded and showMsgNum. refreshPersonalData then pushes
 * personalData into the nickname, the medal holder and the shared bestItems list. EventBus
 * registration lasts from onCreate to onDestroy, and selecting this tab reloads the message count.
 * Logout goes through a confirm dialog and then LogoutFragment, and success and failure both end
 * on the login screen.
 */
package com.yf.smart.weloopx.module.personal.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.event.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.event.third.QqHealthEnableEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.module.base.widget.GridDividerDecoration;
import com.yf.smart.weloopx.module.login.activity.AboutUsActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.data.UserAccountStorage;
import com.yf.smart.weloopx.module.personal.activity.AccountBindingActivity;
import com.yf.smart.weloopx.module.personal.activity.EditAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.activity.PhoneBindingActivity;
import com.yf.smart.weloopx.module.personal.adapter.PersonalBestAdapter;
import com.yf.smart.weloopx.module.personal.messageNotificaion.activity.MessageNotification;
import com.yf.smart.weloopx.module.personal.presenter.PersonalPresenter;
import com.yf.smart.weloopx.module.personal.presenter.PersonalView;
import com.yf.smart.weloopx.module.personal.view.MedalViewHolder;
import com.yf.smart.weloopx.module.personal.view.PersonalBestHelper;
import com.yf.smart.weloopx.module.personal.wechat.activity.WeChatSportActivity;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ConfirmDialog.ConfirmDialogListener,
        LogoutFragment.LogoutCallback,
        PersonalView {

    /**
     * Created in onCreate with this fragment as its view, and released in onDestroy.
     */
    private PersonalPresenter presenter;

    /**
     * Cached across view re-creation, so initViews and initListeners run only on the first
     * onCreateView for this instance.
     */
    private View rootView;
    private View settingView;
    private View aboutUsView;
    private View bindAccountView;
    private View accountBindingView;
    private View weChatSportView;
    private View logoutView;
    private TextView nickNameView;
    private ImageView msgNotifyButton;
    private TextView msgNumView;
    private MedalViewHolder medalView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView bestList;
    private PersonalBestAdapter bestAdapter;
    /**
     * Owned here and handed to bestAdapter. refreshPersonalData refills it in place and notifies
     * the adapter instead of building a new one.
     */
    private List<PersonalBestHelper.Item> bestItems;
    /**
     * Starts as an empty entity, so the first render can build grid items and bind the medal view
     * before any data arrives.
     */
    private PersonalDataEntity personalData = new PersonalDataEntity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PersonalPresenter(this);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
        EventBus.getInstance().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // With a null parent, the layout parameters on the XML root are not applied.
            rootView = inflater.inflate(R.layout.fragment_me, null);

            initViews();
            initListeners();
        }
        return rootView;
    }

    private void initViews() {
        nickNameView = rootView.findViewById(R.id.tvNikeName);
        msgNotifyButton = rootView.findViewById(R.id.btnMsgNotify);
        // The notify button starts hidden, but showMsgNum still updates the count badge.
        msgNotifyButton.setVisibility(View.GONE);
        msgNumView = rootView.findViewById(R.id.tvMsgNum);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // The distance is in pixels: the pull must travel 600 px before onRefresh fires.
        refreshLayout.setDistanceToTriggerSync(600);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        refreshLayout.setOnRefreshListener(this);

        medalView = new MedalViewHolder(rootView.findViewById(R.id.VgItemMeInfo));

        bestList = rootView.findViewById(R.id.rvPersonalBest);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        bestList.setLayoutManager(layoutManager);

        bestList.addItemDecoration(new GridDividerDecoration().withColor(R.color.me_grid_decoration));
        bestItems = new ArrayList<>();
        bestItems.addAll(PersonalBestHelper.buildItems(personalData));
        bestAdapter = new PersonalBestAdapter(bestItems);
        bestList.setAdapter(bestAdapter);

        settingView = rootView.findViewById(R.id.vPersonalSetting);
        // Each option row has an option_name label and an option_value text. The value is hidden
        // unless a later step shows it, as showBoundPhone does for the phone row.
        settingView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView) settingView.findViewById(R.id.option_name)).setText(R.string.me_personal_setting);

        aboutUsView = rootView.findViewById(R.id.vAboutUs);
        aboutUsView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView) aboutUsView.findViewById(R.id.option_value)).setText(R.string.me_help_feedback_description);
        ((TextView) aboutUsView.findViewById(R.id.option_name)).setText(R.string.me_about_us);

        bindAccountView = rootView.findViewById(R.id.vBindAccount);
        bindAccountView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView) bindAccountView.findViewById(R.id.option_name)).setText(R.string.change_phone);

        accountBindingView = rootView.findViewById(R.id.vAccountBinding);
        accountBindingView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView) accountBindingView.findViewById(R.id.option_name)).setText(R.string.account_bind);

        weChatSportView = rootView.findViewById(R.id.vWeChatSport);
        weChatSportView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView) weChatSportView.findViewById(R.id.option_name)).setText(R.string.wechat_sport_title);

        logoutView = rootView.findViewById(R.id.vLogout);
        logoutView.findViewById(R.id.option_value).setVisibility(View.GONE);
        ((TextView) logoutView.findViewById(R.id.option_name)).setText(R.string.login_out);
        // This first render uses the empty entity. Real data arrives later through onDataLoaded.
        refreshPersonalData();
    }

    private void showBoundPhone() {
        // A missing account, a null mobile, or a number shorter than 3 characters throws here. The
        // exception is logged, and the value view is hidden.
        try {
            // The value view is shown before the lookup, so the catch block must hide it again
            // when anything fails.
            TextView optionValue = bindAccountView.findViewById(R.id.option_value);
            optionValue.setVisibility(View.VISIBLE);

            UserAccountEntity userAccountEntity =new UserAccountStorage(getActivity()).getAccount();
            StringBuilder mobile = new StringBuilder(userAccountEntity.getMobile());
            // The StringBuilder replace masks indices 3 to 6. For example, 13812345678 becomes
            // 138****5678, and a 5-character number such as 12345 becomes 123****.
            mobile=mobile.replace(3,7,"****");
            optionValue.setText(mobile.toString());
        }catch (Exception e){
            e.printStackTrace();
            bindAccountView.findViewById(R.id.option_value).setVisibility(View.GONE);
        }

    }

    /**
     * lastTapTime and tapCount track rapid taps on the nickname, which toggle the device filter
     * setting.
     */
    private long lastTapTime;
    private int tapCount;

    private void initListeners() {
        nickNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap less than 500 ms after the previous one adds to the count, and a slower
                // tap restarts it at 1. The first tap sets 1 and the ninth fast tap reaches 9,
                // which toggles the filter. The count then resets to 0, so another nine fast taps
                // are needed.
                if (System.currentTimeMillis() - lastTapTime < 500) {
                    tapCount++;
                    if (tapCount > 8) {
                        tapCount = 0;
                        AppConfig.getInstance().setDeviceFilterEnabled(!AppConfig.getInstance().isDeviceFilterEnabled());
                        // The toast reads the setting after the toggle, so it reports the new
                        // state.
                        showToast((AppConfig.getInstance().isDeviceFilterEnabled() ? R.string.show_device_filter : R.string.hide_device_filter));
                    }

                } else {
                    tapCount = 1;
                }
                lastTapTime = System.currentTimeMillis();
            }
        });
        msgNotifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageNotification.class));
                // The unread badge is hidden as soon as the message screen opens.
                msgNumView.setVisibility(View.GONE);
            }
        });

// 跳往个人信息界面
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditAccountInfoActivity.class);
                startActivity(intent);
            }
        });

// 跳往关于我们界面
        aboutUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });

        bindAccountView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), PhoneBindingActivity.class);
            startActivity(intent);
        });

        accountBindingView.setOnClickListener(v -> startActivity(new Intent(getActivity(), AccountBindingActivity.class)));

        weChatSportView.setOnClickListener(v -> startActivity(new Intent(getActivity(), WeChatSportActivity.class)));

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id "logout" is the one onDialogResult checks before it starts the actual
                // logout.
                ConfirmDialog.show(
                        getChildFragmentManager(),
                        "logout",
                        getStringSafe(R.string.logout),
                        getStringSafe(R.string.logout_tips),
                        getStringSafe(R.string.dialog_cancel),
                        getStringSafe(R.string.dialog_ok),
                        R.layout.confirm_dialog
                        );
            }
        });
        rootView.findViewById(R.id.ivPortrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditAccountInfoActivity.class);
                startActivity(intent);
            }
        });

        // Caps the nickname by weight: a character presenter.isChinese accepts counts 2, and every
        // other character counts 1. Characters presenter.isEmojiChar accepts are also counted in
        // ciLength.
        nickNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // The watcher removes itself so that setText below cannot call afterTextChanged
                // again, and it re-adds itself once the loop ends.
                nickNameView.removeTextChangedListener(nickNameWatcher);
                int length = 0, norLength = 0, ciLength = 0;
                for (int i = 0; i < s.length(); i++) {
                    String subStr = String.valueOf(str.charAt(i));
                    boolean isci = (presenter.isEmojiChar(str.charAt(i)));
                    length++;
                    if (presenter.isChinese(subStr)) {
                        norLength += 2;
                    } else if (isci) {
                        ciLength++;
                        norLength++;
                    } else {
                        norLength++;
                    }
                    // The text is cut before the current character when a character that
                    // isEmojiChar accepts pushes the weight past 13 and that character's count so
                    // far is odd. For example, 13 plain characters and one such character reach 14
                    // with ciLength 1, so the text keeps 13. Otherwise the text is cut just after
                    // the character that makes the weight 14: 15 plain characters keep 14, and
                    // seven Chinese characters keep all seven.
                    if (isci && norLength > 13 && ciLength%2 == 1) {
                        subStr =str.substring(0, length - 1);
                        nickNameView.setText(subStr);
                        break;
                    } else if (norLength >= 14) {
                        subStr =str.substring(0, length);
                        nickNameView.setText(subStr);
                        break;
                    }
                }
                nickNameView.addTextChangedListener(nickNameWatcher);
            }
        };
        nickNameView.addTextChangedListener(nickNameWatcher);

    }

    /**
     * Stored in a field so the anonymous watcher can remove and re-add itself by reference.
     */
    private TextWatcher nickNameWatcher;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the profile and rereads the bound phone, so changes made on the
        // screens opened from here show on return.
        presenter.loadPersonalData();
        showBoundPhone();
    }

    @Subscribe
    public void onTabSelected(MainTabSelectEvent tabSelectEvent) {
        // Only selecting TAB_ME reloads the message count.
        if (tabSelectEvent.getMainTabPosition() == MainEntryActivity.TAB_ME) {
            presenter.loadMessageNum();
        }
    }

    private void refreshPersonalData() {
        // Guards against onDataLoaded having stored a null entity.
        if (personalData == null) {
            return;
        }
        nickNameView.setText(personalData.getNickname());

        // Only the medal binding is posted to the UI thread. The nickname and the grid are updated
        // directly on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                medalView.bind(personalData, new MedalViewHolder.OnMedalClickListener() {
                    @Override
                    public void onMedalClick() {
                        // The tip dialog goes to the fragment's own manager, not the child
                        // manager.
                        DialogHelper.show(MedalTipFragment.newInstance(), getFragmentManager(), "MedalTipFragment");
                    }
                });
            }
        });
        // The list is refilled in place because bestAdapter holds this same list.
        bestItems.clear();
        bestItems.addAll(PersonalBestHelper.buildItems(personalData));
        bestAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // When offline, the spinner stops at once, a toast is shown, and no load is started.
        if (!isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            showToast(getActivity().getString(R.string.network_is_invalid));
            return;
        }

        presenter.loadPersonalData();
        // The spinner stops after a fixed 1000 ms, whether or not the load has finished by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onDataLoaded(final PersonalDataEntity data) {
        // The field is set on the calling thread, and only the view update is posted to the UI
        // thread.
        this.personalData = data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPersonalData();
            }
        });
    }

    @Override
    public void showMsgNum(int count) {
        // A count of zero or less hides the badge.
        if (count > 0) {
            msgNumView.setVisibility(View.VISIBLE);
            msgNumView.setText(String.valueOf(count));
        } else {
            msgNumView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDialogResult(String id, boolean ok) {
        // Only an OK on the "logout" dialog starts LogoutFragment. That fragment casts its
        // callback to LogoutCallback, which this class implements.
        if ("logout".equals(id) && ok) {
            LogoutFragment.show(getChildFragmentManager());
        }
    }

    @Override
    public void onSuccess() {
        navigateToLogin();
    }

    @Override
    public void onFailure(String msg) {
        // Failure also goes to the login screen, and the error message is not shown.
        navigateToLogin();
    }

    private void navigateToLogin() {
        // Skips navigation if the fragment is no longer attached when the logout result arrives.
        if (!isAdded()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                // Finishing the host activity means Back from the login screen does not return to
                // this screen.
                getActivity().finish();
            }
        });
    }

    @Subscribe
    public void onQqHealthEnableEvent(QqHealthEnableEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}

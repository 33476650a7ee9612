/*
 * Shows a banner carousel and a list of today's sport statistics. Two presenters are created in
 * onCreate and answer through the SportDataView callbacks showBanners, showSportStatistics and
 * showErrorCode. Loading starts when the page becomes visible to the user, and refreshes run on
 * pull-to-refresh or on a SyncDataSuccessEvent from the bus. The banner and statistics lists are
 * created once in initView and handed to the carousel and the adapter, so every update refills
 * them in place. initView asks statisticPresenter for default rows, so onCreate must have run
 * before the first onCreateView.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.timetop.shark.SharkBrowser;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.util.ErrorMessageUtil;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.BannerHolderCreator;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.ConvenientBanner;
import com.yf.smart.weloopx.module.personal.activity.GuideActivity;
import com.yf.smart.weloopx.module.sport.adapter.SportStatisticAdapter;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;
import com.yf.smart.weloopx.module.sport.presenter.SportDataView;
import com.yf.smart.weloopx.module.sport.presenter.SportNavigator;
import com.yf.smart.weloopx.module.sport.presenter.BannerPresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportStatisticPresenter;

import java.util.ArrayList;
import java.util.List;

public class SportFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        SportStatisticAdapter.StatisticClickListener,
        SportDataView, SportNavigator {

    View rootView;                  //Fragment中显示的视图

    private BannerPresenter bannerPresenter;              //banner的presenter
    private SportStatisticPresenter statisticPresenter;//今日运动数据的presenter
    private List<BannerEntity> banners;                   //banner中显示的图片或点击后跳入的链接地址
    private SportStatisticAdapter statisticAdapter;       //运动数据的适配器

    private List<SportStatisticEntity> statistics;        //运动的各种数据

    private SwipeRefreshLayout swipeRefresh;              //下拉刷新
    ConvenientBanner banner;                            //banner
    RecyclerView statisticList;                         //运动数据列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("SportFragment", " onCreate() ");
        bannerPresenter = new BannerPresenter(this);
        statisticPresenter = new SportStatisticPresenter(this);
    }

    /**
     * 初始化布局
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and cached in rootView, so a recreated view
        // hierarchy reuses the same widgets, lists and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sport, null);
            initView();
        }

        Logger.log("SportFragment", " onCreateView() ");
        // Registration happens on every onCreateView and is balanced by the unregister in
        // onDestroyView, so the fragment gets sync events only while its view exists.
        EventBus.getInstance().register(this);

        return rootView;
    }

    @Subscribe
    public void onSyncDataSuccessEvent(SyncDataSuccessEvent event) {
        Logger.log("SportFragment", "SyncDataSuccessEvent");

        //刷新当天运动数据
        statisticPresenter.refreshStatistics();
    }

    @Override
    public void onDestroyView() {
        Logger.log("SportFragment", " onDestroyView() ");
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        Logger.log("SportFragment", " initView() ");
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh); //下拉刷新
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // Sets how far the user must pull down before onRefresh fires.
        swipeRefresh.setDistanceToTriggerSync(600);
        swipeRefresh.setOnRefreshListener(this);

        //banner初始化
        banner = rootView.findViewById(R.id.cbBanner);
        banners = new ArrayList<>();
        // The carousel holds this same list instance, so showBanners must refill it in place
        // rather than replace it, or the carousel keeps showing the old data.
        banner.setPages(BannerHolderCreator::new, banners)//设置ViewPage显示的view与对应的数据源
                .setPageIndicator(new int[]{R.drawable.shape_indicator_normal, R.drawable.shape_indicator_focus});//设置指示器图片
        // The carousel advances to the next page every 3500 ms.
        banner.startTurning(3500L);
        banner.setOnItemClickListener(i -> {
            Logger.log("SportFragment", " 点击了banner = " + i);
            // The clicked index may not exist in banners, for example while the list is still
            // empty before any banners have loaded.
            if (i < banners.size()) { //防止越界
                BannerEntity entity = banners.get(i);
                if (!TextUtils.isEmpty(entity.getThirdurl())) { //第三方Url为空时才判断是否有url
                    Uri uri = Uri.parse(entity.getThirdurl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Adds the new-task flag to the external link intent; the plain url branch
                    // below starts its intent without it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getActivity().startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        // If no installed app can open the third-party link, the plain url opens
                        // in the in-app browser; if that url is empty too, the click does nothing.
                        if (!TextUtils.isEmpty(entity.getUrl())) {
                            SharkBrowser.open(getActivity(), entity.getUrl());
                        }
                    }

                } else if (!TextUtils.isEmpty(entity.getUrl())) {
                    Intent intent = new Intent();

                    intent.setData(Uri.parse(entity.getUrl()));
                    intent.setAction(Intent.ACTION_VIEW);
                    try {
                        // Any app that handles ACTION_VIEW for this url gets it first, and the
                        // in-app browser is only the fallback.
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        SharkBrowser.open(getActivity(), entity.getUrl());
                    }
                } else { //没有链接时跳入指南页面
                    startActivity(new Intent(getActivity(), GuideActivity.class));
                }
            }
        });


        statisticList = rootView.findViewById(R.id.vgSportStatistic); //显示运动数据的列表
        statisticList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list promises that its own size doesn't change with its content, which lets
        // RecyclerView skip relayout on adapter updates.
        statisticList.setHasFixedSize(true);

        statistics = new ArrayList<>();
        // Placeholder rows fill the list until showSportStatistics replaces them.
        statistics.addAll(statisticPresenter.getDefaultStatistics()); //添加默认数据
        statisticList.setAdapter(statisticAdapter = new SportStatisticAdapter(statistics, this)); //适配器
        statisticAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.log("SportFragment", " setUserVisibleHint() ");
        // Presenters exist only after onCreate, so a visibility hint delivered earlier is ignored;
        // both presenters are created together, so one null check covers both.
        if (isVisibleToUser && bannerPresenter != null) {
            bannerPresenter.loadBanners();  //获取banner数据
            statisticPresenter.loadStatistics(); //刷新当天运动数据
        }
    }

    /**
     * 显示banner数据
     */
    @Override
    public void showBanners(List<BannerEntity> banners) {
        Logger.log("SportFragment", " showBanners() ");
        // An empty result keeps the banners already shown, and a result that arrives before
        // initView has built the list is dropped.
        if (banners.size() > 0 && this.banners != null) {
            this.banners.clear();
            this.banners.addAll(banners);
            banner.notifyDataSetChanged();

        }
    }

    /**
     * 显示当天运动数据
     */
    @Override
    public void showSportStatistics(List<SportStatisticEntity> statistics) {
        Logger.log("SportFragment", " showSportStatistics() ");
        // Without a view there is nothing to update, so statistics that arrive before initView or
        // after the view is gone are discarded.
        if (swipeRefresh == null) {
            Logger.log("SportFragment", "showSportStatistics, swipeRefresh is null");
            return;
        }
        // Stops the pull-to-refresh spinner whether the refresh was started by the user or by a
        // presenter load.
        swipeRefresh.setRefreshing(false);
        this.statistics.clear();
        this.statistics.addAll(statistics);
        statisticAdapter.notifyDataSetChanged();
    }

    /**
     * 显示错误码
     */
    @Override
    public void showErrorCode(int errorCode,final String message) {
        Logger.log("SportFragment", " showErrCode() ");
        if (swipeRefresh == null) {
            Logger.log("SportFragment", "showErrCode, swipeRefresh is null");
            return;
        }
        swipeRefresh.setRefreshing(false);
		// The toast needs a Context, so the message is skipped when the fragment is no longer
		// attached to an activity.
		if(getActivity()==null){
			return;
		}
        Toast.makeText(getActivity(), ErrorMessageUtil.getMessage(getActivity(), errorCode, message) , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("SportFragment", " onDestroy() ");
        // The presenters live from onCreate to onDestroy, which is longer than the view, so they
        // are released here and not in onDestroyView.
        bannerPresenter.destroy();
        statisticPresenter.destroy();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Logger.log("SportFragment", " onRefresh() ");
        statisticPresenter.refreshStatistics(); //刷新数据
        // Statistics are requested before banners; the spinner stops when statistics or an error
        // come back, not banners.
        bannerPresenter.refreshBanners(); //刷新banner
    }

    /**
     * 打开运动记录页面
     */
    @Override
    public void openSportRecord(int mode) {
        Activity activity = getActivity();
        // The record page starts only from an activity that is still alive; otherwise the click is
        // ignored.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Intent intent = new Intent(activity, SportRecordActivity.class);
            // The chosen mode goes to SportRecordActivity under the key "W4Label.Mode".
            intent.putExtra("W4Label.Mode", mode);
            activity.startActivity(intent);
        }
    }


}

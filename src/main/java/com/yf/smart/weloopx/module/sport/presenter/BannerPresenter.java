/*
 * Fetches the sport tab's banners from the server and hands them, or the error code and message,
 * to the SportDataView. loadBanners posts only until one fetch has succeeded, while refreshBanners
 * always posts. destroy drops the view, so answers that arrive later are ignored.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.util.Collections;
import java.util.List;

/** The sport tab's banners, from the server; asked once when the tab shows, again on a refresh. */
public class BannerPresenter extends BasePresenter {
    private SportDataView view;
    /**
     * Set only on success, so after a failed fetch the next loadBanners tries again.
     */
    private boolean loaded;

    static class BannerList {
        List<BannerEntity> banners;
    }

    public BannerPresenter(SportDataView view) {
        this.view = view;
    }

    public void loadBanners() {
        if (!loaded) {
            refreshBanners();
        }
    }

    public void refreshBanners() {
        UserManager.getInstance().post("/sport/banners", Collections.emptyMap(), null, BannerList.class,
                new CityCallback<BannerList>() {
                    @Override
                    public void onSuccess(BannerList result) {
                        loaded = true;
                        // A success with no banner list leaves the tab's banners as they were.
                        if (view != null && result.banners != null) {
                            view.showBanners(result.banners);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (view != null) {
                            view.showErrorCode(code, msg);
                        }
                    }
                });
    }

    public void destroy() {
        view = null;
    }
}

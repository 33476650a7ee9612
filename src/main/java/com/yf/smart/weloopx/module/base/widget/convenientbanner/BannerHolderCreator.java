/*
 * A banner page holder. createView makes one centre-cropped ImageView and keeps it, and update
 * loads the item's image URL into that view, showing banner_placeholder until the image arrives.
 * update must follow createView on the same holder.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;

/** A banner page: the banner's picture, loaded from its address. */
public class BannerHolderCreator implements ConvenientBanner.Holder<BannerEntity> {
    private ImageView image;

    @Override
    public View createView(Context context) {
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    @Override
    public void update(Context context, int position, BannerEntity data) {
        // With the application context, Glide ties the request to the app rather than to an
        // activity.
        Glide.with(context.getApplicationContext()).load(data.getImageUrl())
                .placeholder(R.drawable.banner_placeholder).into(image);
    }
}

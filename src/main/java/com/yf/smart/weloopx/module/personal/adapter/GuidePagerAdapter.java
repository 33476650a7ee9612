/*
 * Supplies ViewPager pages for a guide, one for each GuideInfoEntity. Each page inflates
 * item_guide, shows the entity's title and message, and plays its GIF once. imageViews maps each
 * position to its page's image view so that Glide's asynchronous callback in loadGif can find
 * where to draw. instantiateItem stores that entry before it calls loadGif. destroyItem leaves the
 * map entry in place, so a page built again for the same position overwrites it.
 */
package com.yf.smart.weloopx.module.personal.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.personal.entity.GuideInfoEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 指南适配器
 */
public class GuidePagerAdapter extends PagerAdapter{
    private Context context;
    private List<GuideInfoEntity> guideInfos;
    private HashMap<Integer,ImageView> imageViews = new HashMap<>();

    public GuidePagerAdapter(Context context, List<GuideInfoEntity> guideInfos) {
        this.context = context;
        this.guideInfos = guideInfos;
    }

    @Override
    public int getCount() {
        return guideInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page itself as its key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        GuideInfoEntity entity = guideInfos.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_guide,null);
        ImageView ivOperationAnim = view.findViewById(R.id.ivOperation);
        // The view must be in the map before loadGif runs, because the Glide callback looks it up
        // by position.
        imageViews.put(position,ivOperationAnim);
        loadGif(position);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(entity.getTitle());
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(entity.getMessage());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * The position needs an entry in imageViews first, as instantiateItem provides, or the lookup
     * in the callback finds nothing.
     */
    public void loadGif(final int position){
        Glide.with(context)
                .load(guideInfos.get(position).getGifFilePath())
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource instanceof GlideDrawable){
                            // A loop count of 1 plays the animation once and stops it on its last
                            // frame.
                            resource.setLoopCount(1);
                            imageViews.get(position).setImageDrawable(resource);
                            resource.start();
                        }else{
                            imageViews.get(position).setImageDrawable(resource);
                        }
                    }
                });
    }
}

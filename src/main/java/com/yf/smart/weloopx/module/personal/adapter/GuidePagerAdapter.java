package com.yf.smart.weloopx.module.personal.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.d.d.b.b_2;
import com.a.a.e_2;
import com.a.a.h.b.c_2;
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
    /**
     * Holds the ImageView most recently inflated for each page position; loadGif looks its target
     * up here by position.
     */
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
        // instantiateItem returns the inflated page view itself as the key object, so an identity
        // check is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        GuideInfoEntity entity = guideInfos.get(position);
        // The view is inflated without a parent; container.addView below attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_guide,null);
        ImageView ivOperationAnim = (ImageView) view.findViewById(R.id.ivOperation);
        // This must run before loadGif, because the load callback reads the view from this map by
        // position.
        imageViews.put(position,ivOperationAnim);
        loadGif(position);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(entity.getTitle());
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(entity.getMessage());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * The target ImageView is fetched only when the callback runs, so an entry for this position
     * must already be in imageViews.
     */
    public void loadGif(final int position){
        e_2.c(context)
                .a(guideInfos.get(position).getGifFilePath())
                .a(new c_2<b_2>() {
                    @Override
                    public void a(b_2 resource, com.a.a.h.a.c_2<? super b_2> glideAnimation) {
                        if (resource instanceof b_2){
                            resource.a(1);
                            imageViews.get(position).setImageDrawable(resource);
                            resource.start();
                        }else{
                            imageViews.get(position).setImageDrawable(resource);
                        }
                    }
                });
    }
}

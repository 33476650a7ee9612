/*
 * Shows the laps of one swim session in a list, with totals for duration, strokes and swolf above
 * it. The session entity comes from the arguments set by newInstance and is bound when the view is
 * built. An UpdateFragmentEvent from the bus replaces the entity and posts message 1 to
 * LapHandler, which rebinds on the handler's thread. The laps list is owned here and shared with
 * LapSpeedAdapter, so every bind clears and refills it in place before notifying the adapter.
 * lapHandler is created in onCreateView before the bus registration, so events always find it.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yf.lib.bus.EventBus;
import com.yf.lib.util.DurationFormatter;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.sport.adapter.LapSpeedAdapter;
import com.yf.smart.weloopx.module.sport.entity.SportDetailViewEntity;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.widget.ClashLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SwimLapFragment extends BaseFragment {
    private LapSpeedAdapter lapAdapter;
    private NestedScrollView scrollRoot;
    private RecyclerView lapList;
    private List<LapSpeedEntity> laps;
    private SportDetailViewEntity detailEntity;
    private LapHandler lapHandler;
    private OutstandingNumberTextView totalDurationView;
    private OutstandingNumberTextView totalPullTimeView;
    private OutstandingNumberTextView totalSwolfView;
    private LinearLayout statisticsLayout;

    /**
     * Puts the entity into the arguments as a Serializable under "sportDetailViewEntity", where
     * onCreate reads it back.
     */
    public static SwimLapFragment newInstance(SportDetailViewEntity detailEntity) {
        SwimLapFragment fragment = new SwimLapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sportDetailViewEntity", detailEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    private  void updateEntity(SportDetailViewEntity detailEntity){
        this.detailEntity =detailEntity;
        // The rebind is posted to lapHandler, which runs it on the looper of the thread that
        // created it in onCreateView, not on the thread that delivered the event.
        lapHandler.sendEmptyMessage(1);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event)
    {
        Logger.log("SwimLapFragment", "onUpdateFragmentEvent");
        updateEntity(event.getEntity());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes the entity stored by newInstance; when that entry is absent, detailEntity keeps
        // its current value.
        if(getArguments().get("sportDetailViewEntity")!=null) {
            detailEntity = (SportDetailViewEntity) getArguments().get("sportDetailViewEntity");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swim_lap,null);
        statisticsLayout=rootView.findViewById(R.id.swimStatistics);
        totalDurationView = rootView.findViewById(R.id.txtTotalDuration);
        totalPullTimeView=rootView.findViewById(R.id.txtTotalPullTime);
        totalSwolfView=rootView.findViewById(R.id.txtTotalSwolf);
        scrollRoot=rootView.findViewById(R.id.nsRoot);
        lapList=rootView.findViewById(R.id.rvLap);
        lapList.setLayoutManager(new ClashLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        initAdapter();
        // At this point detailEntity may still be null, and bindEntity then leaves the list empty
        // and the totals layout untouched.
        bindEntity(detailEntity);
        EventBus.getInstance().register(this);
        return rootView;
    }
    private void initAdapter(){
        lapHandler = new LapHandler(this);
        laps = new ArrayList<>();
        lapAdapter = new LapSpeedAdapter(laps);
        lapList.setAdapter(lapAdapter);

    }

    public void bindEntity(SportDetailViewEntity detailEntity) {
        if(detailEntity==null){
            return;
        }
        // A null lap list returns early, so the laps and totals from the previous bind stay on
        // screen.
        if(detailEntity.getLapSpeeds() ==null){
            return;
        }
        laps.clear();
        laps.addAll(detailEntity.getLapSpeeds());
        lapAdapter.notifyDataSetChanged();
        updateTotals(detailEntity.getLapSpeeds());

    }


    @Override
    public void onDestroyView() {
        // Unregistering before super stops any further update events once the view is being torn
        // down.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * Returns null until onCreateView has run.
     */
    public NestedScrollView getScrollRoot(){

        return scrollRoot;
    }

    private static class LapHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding the fragment in memory after it is
         * gone.
         */
        private final WeakReference<SwimLapFragment> fragmentRef;

        private LapHandler(SwimLapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SwimLapFragment fragment = fragmentRef.get();
            // The fragment has already been collected, so the message is dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.bindEntity(fragment.detailEntity);
                    break;
                default:
            }
        }
    }

    private void updateTotals(List<LapSpeedEntity> laps) {
        // Hides the totals row when there are no laps.
        if(laps==null||laps.size()==0){
            statisticsLayout.setVisibility(View.GONE);
            return;
        }
        statisticsLayout.setVisibility(View.VISIBLE);
        // The condition is true for an odd lap count: 3 laps give 4 % 2 == 0, so the row turns
        // white; 2 laps give 3 % 2 == 1 and keep the background from the layout.
        if((laps.size()+1)%2==0){
            statisticsLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        int duration=0;
        int strokeCount=0;
        int swolf=0;
        for(int i=0;i<laps.size();i++){
            LapSpeedEntity lap=laps.get(i);
            // Null entries are skipped and add nothing to the totals.
            if(lap==null){
                continue;
            }
            duration+=lap.getDurationInSecond();
            strokeCount+=lap.getShakeCount();
        }
        // duration is a sum of seconds, formatted here into a readable duration.
        totalDurationView.setText(DurationFormatter.formatDuration(duration));
        totalPullTimeView.setText(String.valueOf(strokeCount));
        // The swolf total shown is duration plus strokes, since swolf starts at 0 and is not added
        // to in the loop; for example, laps of 30 s with 20 strokes and 32 s with 22 strokes give
        // 62 + 42 = 104.
        totalSwolfView.setText(String.valueOf(swolf+duration+strokeCount));
    }

}

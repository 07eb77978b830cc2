/*
 * Lists live sessions from a LiveList and reacts to taps according to a mode given at creation.
 * newInstance stores the list and the mode, and onCreate reads them back. onCreateView wires the
 * tap handler; initList then copies the sessions into the adapter, scrolls to the first session
 * that has not ended, and starts refreshTask. refreshTask redraws the visible rows every 30
 * seconds until onDestroy removes it. Mode 1 opens the session through LiveEntryHelper, mode 2
 * only shows a toast, and any other mode ignores taps.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.LiveListAdapter;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.LiveList;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.view.MyListView;
import com.wellera.view.ToastUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class LiveModuleListFragment extends BaseFragment {
    private MyListView listView;
    private LiveList liveList;
    private ArrayList<LiveList.Vip_list> vipList;
    private LiveListAdapter adapter;
    /**
     * Static, so it carries over between instances. When no session is still running, initList
     * leaves it at its earlier value.
     */
    public static int selectedIndex;
    private int type = 0;

    public static LiveModuleListFragment newInstance(LiveList liveList, int type) {
        LiveModuleListFragment liveModuleListFragment = new LiveModuleListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("livemodulelist", liveList);
        bundle.putInt("type", type);
        liveModuleListFragment.setArguments(bundle);
        return liveModuleListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            liveList = (LiveList) getArguments().getSerializable("livemodulelist");
            // The default 1 applies only when the key is missing; newInstance always stores it.
            type = getArguments().getInt("type", 1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_module_list, null);
        listView = (MyListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveList.Vip_list vip_list = (LiveList.Vip_list) parent.getItemAtPosition(position);
                if (type == 1) {
                    startPlayback(vip_list);
                } else if (type == 2) {
                    showLiveTip(vip_list);
                }
            }
        });

        initList();
        return view;
    }

    private void showLiveTip(LiveList.Vip_list vip_list) {
        // A value of "1" or "0", or no value at all, gives the toast saying the session can be
        // watched after purchase. Any other value gives the toast saying the live session has not
        // started yet.
        String industryID = vip_list.getHomeLiveModuleDateLately();

        if (industryID != null) {

            if (industryID.equals("1") || industryID.equals("0")) {
                ToastUtils.makeText(context, "购买后才能观看", Toast.LENGTH_LONG).show();
            } else {
                ToastUtils.makeText(context, "直播暂未开始~", Toast.LENGTH_LONG).show();
            }
        } else {
            ToastUtils.makeText(context, "购买后才能观看", Toast.LENGTH_LONG).show();
        }
    }

    private void startPlayback(LiveList.Vip_list vip_list) {
        // The hosting context is cast to BaseActivity for LiveEntryHelper.
        LiveEntryHelper helper = new LiveEntryHelper((BaseActivity) context, vip_list.getChannelNumber(),
                vip_list.getType(), vip_list.getCourseId(), vip_list.getCourseName());
        helper.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            // Removing the callback stops the 30-second loop, which otherwise keeps reading
            // listView after the fragment is gone.
            handler.removeCallbacks(refreshTask);
        }
    }

    private void initList() {
        vipList = new ArrayList<>();

        List<LiveList.Vip_list> sourceList = liveList.getVip_list();
        if (sourceList != null && liveList.getVip_list().size() > 0) {
            for (int k = 0; k < liveList.getVip_list().size(); k++) {
                vipList.add(liveList.getVip_list().get(k));
            }
        }

        adapter = new LiveListAdapter(context, vipList);
        listView.setAdapter(adapter);
        for (int j = 0; j < vipList.size(); j++) {
            LiveList.Vip_list vim_list = vipList.get(j);
            // If the end date fails to parse, endData stays 0. Zero minus the current time is
            // negative, so the session counts as ended.
            long endData = 0;
            try {
                endData = vim_list.getEndDate().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The first session whose end is now or later is selected. For example, a session
            // ending in five minutes gives 300000 ms, which is not negative.
            if (endData - System.currentTimeMillis() >= 0) {
                selectedIndex = j;

                break;
            }
        }

        listView.setSelection(selectedIndex);

        if (vipList.size() > 0) {
            // The first refresh runs after one second, and the task then reschedules itself every
            // 30 seconds.
            handler.postDelayed(refreshTask, 1000);
        }
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            if (end >= 0) {
                for (int position = start; position <= end; position++) {
                    // getChildAt counts only visible children, so the adapter position is offset
                    // by the first visible position. Position 12 with position 10 first visible
                    // uses child 2.
                    View view = listView.getChildAt(position - start);
                    if (view != null) {
                        adapter.updateItem(position, (LiveListAdapter.LiveViewHolder) view.getTag());
                    }
                }
            }
            handler.postDelayed(this, 30 * 1000);
        }
    };
}

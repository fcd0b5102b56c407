/*
 * Shows saved photos in a swipeable pager, along with a clock, a settings menu and a first-run
 * guide, and can advance the pager by itself. Photo keys and values come from a stored preference
 * string, which getData parses and initdata hands to the adapter. Automatic paging is a chain of
 * one-shot Timer tasks: autoshow schedules changepagerecly, which picks the next position, posts
 * it to the main-thread handler and then calls autoshow again. canleautoshow breaks the chain. A
 * broadcast receiver restarts the chain when the screen turns on, stops it when the screen turns
 * off, and refreshes the clock on each minute tick.
 */
package com.nordefen.photoeditor.gridcollages.main.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.RecyclerViewPager;
import com.nordefen.photoeditor.gridcollages.main.bean.PhotoInfo;
import com.nordefen.photoeditor.gridcollages.main.activity.ScreenLockShow;
import com.nordefen.photoeditor.gridcollages.main.activity.ScreenShowSettingActivity;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.ScreenshotAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenShowFragment extends Fragment {

    private RecyclerViewPager pager;
    private View adLayout;
    private int lastPosition = -1;
    private int[] positionRange = new int[]{0, 3};
    private TextView timeText;
    private View settingContentLayout;
    private View guideLayout;

    private ScreenshotAdapter adapter = null;

    /**
     * Raw map parsed from the stored preference string. It stays null until initdata finds a
     * non-empty value, and its size decides whether autoshow starts and which position counts as
     * the last.
     */
    private Map photoData = null;

    private Timer autoTimer = null;

    /**
     * Delay in milliseconds before each automatic step. It is 20 seconds by default and drops to 5
     * seconds in onViewCreated when the activity reports no ads.
     */
    private Long autoDelay = 20000L;
    /**
     * Created in onCreate on the main thread, so messages posted from the Timer thread are handled
     * on the thread that may touch the pager.
     */
    private Handler handler;
    private final static int MSG_WHAT_AUTOSHOW = 1002;
    private final static int MSG_WHAT_JUMPFIRST = 1003;

    /**
     * Performs the scroll that each message asks for and ignores a target of -1. The cast and
     * finish check sit inside try, so a null or different host activity just drops the message.
     * Returning false lets the handler's own handleMessage run as well.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_AUTOSHOW:
                    int position = (int) msg.obj;
                    if (position != -1) {
                        try {
                            if (!((ScreenLockShow) getActivity()).isfinished()) {
                                pager.smoothScrollToPosition(position);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case MSG_WHAT_JUMPFIRST:
                    int positionfinal = (int) msg.obj;
                    if (positionfinal != -1) {
                        try {
                            if (!((ScreenLockShow) getActivity()).isfinished()) {
                                pager.scrollToPosition(positionfinal);
                                // Only the wrap to position 0 follows the instant jump with a
                                // smooth scroll to the same position.
                                if (positionfinal == 0) {
                                    pager.smoothScrollToPosition(positionfinal);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

            }
            return false;
        }
    };

    /**
     * Sets the step direction for positions between the first and the last, and is reset to false
     * whenever the chain reaches position 0.
     */
    private boolean scrollBackward = false;

    /**
     * Schedules one changepagerecly run after autoDelay, and only when at least two photos are
     * loaded. The Timer is created lazily and reused. Each call adds another task, so a second
     * call without canleautoshow runs two chains side by side.
     */
    public void autoshow() {
        if (photoData != null && photoData.size() >= 2) {
            if (autoTimer == null) {
                autoTimer = new Timer();
            }

            autoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    changepagerecly();
                }
            }, autoDelay);
        }
    }

    /**
     * Cancel drops every pending task. The field is then cleared because a cancelled Timer cannot
     * accept new tasks, so the next autoshow has to build a fresh one.
     */
    public void canleautoshow() {
        if (autoTimer != null) {
            autoTimer.cancel();
            autoTimer.purge();
            autoTimer = null;
        }
    }

    /**
     * Runs on the Timer thread, so it only works out the next position and leaves the scroll to
     * the handler. Every branch calls autoshow again to keep the chain alive, and a null photoData
     * ends the chain. With four photos and scrollBackward false, the pager visits 0, 1, 2 and 3,
     * then jumps to 0 and starts over.
     */
    public void changepagerecly() {

        if (photoData != null) {
            int currentposition = pager.getCurrentPosition();
            // On the last position the pager wraps to the first rather than stepping past the end.
            if (pager.getCurrentPosition() == photoData.size() - 1) {
                Message mas = new Message();
                mas.what = MSG_WHAT_JUMPFIRST;
                mas.obj = 0;
                handler.sendMessage(mas);
                autoshow();
            } else {
                if (pager.getCurrentPosition() == 0) {
                    scrollBackward = false;
                    Message msg = new Message();
                    msg.what = MSG_WHAT_AUTOSHOW;
                    msg.obj = currentposition + 1;
                    handler.sendMessage(msg);
                    autoshow();
                } else {
                    // Between the two ends, the step follows scrollBackward: one position back
                    // when it is set, one forward otherwise.
                    if (scrollBackward) {
                        Message msg = new Message();
                        msg.what = MSG_WHAT_AUTOSHOW;
                        msg.obj = currentposition - 1;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_WHAT_AUTOSHOW;
                        msg.obj = currentposition + 1;
                        handler.sendMessage(msg);
                    }
                    autoshow();

                }

            }

        }


    }

    /**
     * Parses a flat object of quoted string keys and values by hand. Dropping two characters from
     * each end, then splitting on the quoted comma and the quoted colon, turns {"a":"1","b":"2"}
     * into a=1 and b=2. A repeated key keeps its last value. A string shorter than four
     * characters, or an entry with no quoted colon, throws. Keys and values must not contain
     * either quoted separator.
     */
    public Map getData(String date) {
        String datesplit = date.substring(2, date.length() - 2);
        String[] einzeldate = datesplit.split("\\\",\\\"");
        Map mpdate = new HashMap();
        for (String s : einzeldate) {
            String[] pair = s.split("\\\":\\\"");
            mpdate.put(pair[0], pair[1]);
        }
        return mpdate;
    }

    private void handleScrollState(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE: {
                break;
            }
        }
    }

    /**
     * Has to run after initdata, because whether the guide appears depends on the photo count
     * loaded there. It is called inside a try, so an exception leaves any later listeners unset.
     */
    public void initView(View v) {
        timeText = (TextView) v.findViewById(R.id.time_text);
        updateTimeText();

        // The listener reads settingContentLayout only on click, after the assignment below has
        // run, so the toggle works despite this order.
        v.findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingContentLayout.getVisibility() == View.GONE) {
                    settingContentLayout.setVisibility(View.VISIBLE);
                } else {
                    settingContentLayout.setVisibility(View.GONE);
                }
            }
        });

        settingContentLayout = v.findViewById(R.id.setting_content_layout);

        v.findViewById(R.id.setting_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing()
                        ) {
                    Intent intent = new Intent(getActivity(), ScreenShowSettingActivity.class);
                    startActivity(intent);
                    settingContentLayout.setVisibility(View.GONE);
                }
            }
        });

        v.findViewById(R.id.change_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing()
                        ) {
                    Toaster.show("need fix", Toast.LENGTH_SHORT);
                }
            }
        });

        // The guide appears only until the user closes it, and only while fewer than three photos
        // are loaded; a null map counts as none.
        if (!PreferenceHelper.getLocalSettingShared(getActivity()).getBoolean("haseguideshowaddpics", false)) {
            if (photoData == null || photoData.size() < 3) {
                guideLayout = v.findViewById(R.id.ly_guide);
                guideLayout.setVisibility(View.VISIBLE);
                ArrayList<PhotoInfo> photoList = LocalBitmapLoader.getRecentPhotos(getActivity(), 10, null);
                // the guide cover shows the most recent photo, if there is one
                if (photoList != null && !photoList.isEmpty()) {
                    PhotoInfo p = photoList.get(0);
                    // The photo is loaded from a file-scheme Uri built from its path, with the
                    // default image shown while Glide loads it.
                    Uri uri = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_FILE)
                            .path(p.photoPath)
                            .build();
                    Glide.with(getContext()).load(uri).placeholder(R.drawable.default_photo).into((ImageView) (v.findViewById(R.id.sv_guide_cover)));
                }

                v.findViewById(R.id.iv_guide_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // Storing true keeps the guide hidden on every later initView.
                            PreferenceHelper.getLocalSettingShared(getActivity()).edit().putBoolean("haseguideshowaddpics", true).apply();
                            guideLayout.setVisibility(View.GONE);
                        }
                    }
                });
                v.findViewById(R.id.guideAction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Toaster.show("need fix", Toast.LENGTH_SHORT);
                        }
                    }
                });

            }
        }
    }

    /**
     * Requires the adapter, which onViewCreated creates just before calling this. An empty or
     * missing preference leaves both the adapter and photoData untouched, so autoshow will not
     * start.
     */
    public void initdata() {

        String s = PreferenceHelper.getLocalSettingShared(getActivity()).getString("screenshowpics", "");
        if (!s.equals("")) {
            photoData = getData(s);
            if (photoData != null) {
                adapter.setmList(photoData);
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated can start the timer chain that posts to
        // it.
        handler = new Handler(messageCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screenshow_page, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the chain, unregisters the receiver from the activity it was registered on, and
        // removes every queued scroll message so none reach the pager afterwards.
        canleautoshow();
        if (timeReceiver != null) {
            getActivity().unregisterReceiver(timeReceiver);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * WrongConstant is suppressed because the layout manager's orientation is passed as a bare
     * int.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ScreenshotAdapter(getContext());
        StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(1, 1);
        pager = (RecyclerViewPager) view.findViewById(R.id.screen_photo);
        pager.setLayoutManager(layout);
        pager.setTriggerOffset(0.15f);
        pager.setFlingFactor(0.25f);
        pager.setAdapter(adapter);
        pager.setHasFixedSize(true);
        pager.setLongClickable(true);
        // The adapter must already be attached before initdata fills it.
        initdata();

        adLayout = view.findViewById(R.id.edit_ad_layout);
        try {
            // Automatic paging starts here only when the activity reports no ads, and then with
            // the shorter delay. If the host is not ScreenLockShow, the failed cast is logged and
            // paging stays off.
            if (!((ScreenLockShow) getActivity()).isShowads()) {
                autoDelay = 5000L;
                autoshow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        pager.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                handleScrollState(newState);
                lastPosition = pager.getCurrentPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scales each visible child's height by its distance from the centred slot, from 1
                // when aligned down to 0.9 a full child width away. With a 1080 pixel pager and
                // 900 pixel children, offset is 90. A child at left 90 gets scale 1, children at
                // -360 and at 540 both get rate 0.5 and scale 0.95, and a child at 990 gets 0.9.
                int childCount = pager.getChildCount();
                int newW = pager.getChildAt(0).getWidth();
                // Offset is the left edge of a centred child, worked out from the first child's
                // width and applied to every child.
                int offset = (pager.getWidth() - newW) / 2;
                for (int i = 0; i < childCount; i++) {
                    View v = recyclerView.getChildAt(i);
                    float rate = 0;
                    if (v.getLeft() <= offset) {
                        //此时第一张应该为0.9
                        if (v.getLeft() >= offset - v.getWidth()) {
                            rate = ((float) offset - (float) v.getLeft()) / (float) v.getWidth();
                        } else {
                            // Children that are more than a full width past the left of the slot
                            // stay at the minimum scale of 0.9.
                            rate = 1;
                        }
                        v.setScaleY(1 - rate * 0.1f);
                    } else {
                        //此时最后一张应该为0.9
                        if (v.getLeft() <= recyclerView.getWidth() - offset) {
                            rate = ((float) recyclerView.getWidth() - (float) offset - (float) v.getLeft()) / (float) v.getWidth();
                        } else {
                            // A child that starts beyond the right margin keeps rate 0 and so the
                            // minimum scale of 0.9.
                            rate = 0;
                        }
                        v.setScaleY(0.9f + rate * 0.1f);
                    }

                }
            }
        });

        try {
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered in code on the activity to match the unregister in onDestroy; screen on and
        // off broadcasts reach only receivers registered at runtime like this.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(timeReceiver, filter);

    }

    public void updateTimeText() {
        // Needs timeText to be found first, as initView does before its first call; later calls
        // come from the minute tick.
        timeText.setText(CommonUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once the activity is gone or finishing, and clock errors are
            // logged rather than thrown out of onReceive.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if ((Intent.ACTION_TIME_TICK).equals(intent.getAction())) {
                try {
                    updateTimeText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // A chain already running (ads off) is replaced, not doubled.
                canleautoshow();
                // This starts paging even when ads are shown, using the current autoDelay: 20
                // seconds unless onViewCreated lowered it.
                autoshow();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Screen off stops paging until the next screen-on broadcast restarts it.
                canleautoshow();
            }
        }
    };


}

/*
 * A five-slot bottom tab bar that only draws views and forwards taps. It makes no selection
 * decisions itself; every choice goes through a TabActionListener. setListener must be called
 * before the view is created. Without a listener, createView returns null and none of the arrays
 * get filled. Building the views also selects tab 0, marks it shown and gives it the badge "1"
 * through the listener.
 */
package com.iflytek.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.config.AppConfig;
import com.iflytek.config.TabConfig;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.voiceshow.R;

import java.util.List;

public class BottomTabFragment extends BaseFragment implements View.OnClickListener {

    public interface TabActionListener {
        public void setTab1Active(boolean forceRefresh);

        public void setTab2Active(boolean forceRefresh);

        public void setTab3Active(boolean forceRefresh);

        public void setTab4Active(boolean forceRefresh);

        public void onTab0Click();

        public void selectTab(int index);

        public boolean isTabChecked(int index);

        public void setTabShown(int index);

        public void setTabBadge(int index, String text);
    }


    /**
     * The three arrays hold five slots by index. Slot 2 holds the tab_5 views and slots 3 and 4
     * hold tab_3 and tab_4, so indexes do not follow the resource names.
     */
    private View[] tabViews = new View[5];
    private ImageView[] tabIcons = new ImageView[5];
    private TextView[] tabTexts = new TextView[5];
    private ImageView newsIcon;
    private TabActionListener listener;

    public void setListener(TabActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflate, ViewGroup parent, Bundle savedInstanceState) {
        View view = null;
        if (listener != null) {
            // Inflates with no parent, so layout params from the root tag are not applied against
            // the container.
            view = LayoutInflater.from(mActivity).inflate(R.layout.bottom_tab_fragment, null);
            bindViews(view);
        }
        return view;
    }

    private void bindViews(View view) {
        tabViews[0] = view.findViewById(R.id.tab_1_view);
        tabViews[1] = view.findViewById(R.id.tab_2_view);
        // Index 3 takes tab_3 and index 2 takes tab_5 below. onClick and the listener use these
        // array indexes.
        tabViews[3] = view.findViewById(R.id.tab_3_view);
        tabViews[4] = view.findViewById(R.id.tab_4_view);
        tabViews[2] = view.findViewById(R.id.tab_5_view);
        tabIcons[0] = (ImageView) view.findViewById(R.id.tab_1_iv);
        tabIcons[1] = (ImageView) view.findViewById(R.id.tab_2_iv);
        tabIcons[3] = (ImageView) view.findViewById(R.id.tab_3_iv);
        tabIcons[4] = (ImageView) view.findViewById(R.id.tab_4_iv);
        tabIcons[2] = (ImageView) view.findViewById(R.id.tab_5_iv);
        tabTexts[0] = (TextView) view.findViewById(R.id.tab_1_tx);
        tabTexts[1] = (TextView) view.findViewById(R.id.tab_2_tx);
        tabTexts[3] = (TextView) view.findViewById(R.id.tab_3_tx);
        tabTexts[4] = (TextView) view.findViewById(R.id.tab_4_tx);
        tabTexts[2] = (TextView) view.findViewById(R.id.tab_5_tx);
        newsIcon = (ImageView) view.findViewById(R.id.tab_3_news_iv);

        // With configured tabs, all five slots are hidden first. Then only the first tabs.size()
        // slots are shown and labelled, in index order. This assumes no more than five entries.
        if (AppConfig.getInstance(mActivity).hasTabs()) {
            for (int i = 0; i < tabViews.length; i++) {
                tabViews[i].setVisibility(View.GONE);
            }
            List<TabConfig> tabs = AppConfig.getInstance(mActivity).getTabs();
            for (int i = 0; i < tabs.size(); i++) {
                TabConfig tabConfig = tabs.get(i);
                tabViews[i].setVisibility(View.VISIBLE);
                tabTexts[i].setText(tabConfig.tabLabel);
            }
        }

        // Hidden slots still get the click listener, but they take no taps while GONE.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(this);
        }

        listener.selectTab(0);
        listener.setTabShown(0);
        listener.setTabBadge(0, "1");
    }

    @Override
    public void onClick(View view) {
        if (view == tabViews[0]) {
            // Tab 0 does nothing when it is not yet checked. A tap on the checked tab 0 calls
            // onTab0Click.
            if (listener.isTabChecked(0)) {
                listener.onTab0Click();
            }
        } else if (view == tabViews[1]) {
            // For tabs 1 to 4, tapping the tab that is already checked passes forceRefresh true,
            // and any other tap passes false.
            boolean forceRefresh = listener.isTabChecked(1);
            listener.setTab1Active(forceRefresh);
        } else if (view == tabViews[2]) {
            boolean forceRefresh = listener.isTabChecked(2);
            listener.setTab2Active(forceRefresh);
        } else if (view == tabViews[3]) {
            boolean forceRefresh = listener.isTabChecked(3);
            listener.setTab3Active(forceRefresh);
        } else if (view == tabViews[4]) {
            boolean forceRefresh = listener.isTabChecked(4);
            listener.setTab4Active(forceRefresh);
        }
    }

    public void setNewsVisible(boolean visible) {
        // Before the view exists newsIcon is null, and both branches then do nothing.
        if (visible && newsIcon != null) {
            newsIcon.setVisibility(View.VISIBLE);
        } else {
            if (newsIcon != null) {
                newsIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the fragment's own array, so callers change the same views the bar shows.
     */
    public TextView[] getTabTexts() {
        return tabTexts;
    }

    public ImageView[] getTabIcons() {
        return tabIcons;
    }

}

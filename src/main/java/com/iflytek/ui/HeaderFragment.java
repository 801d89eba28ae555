/*
 * Builds the home page header and picks its layout from the "header_type" fragment argument. Types
 * 1 to 3 inflate one of three search headers and wire their clickable views. Types 4 to 10 fill a
 * frame with a SlidingMenu built for that type, and any other value yields a null view. Clicks on
 * the wired views open the search, mine or local music edit screen with a fade animation. As the
 * selected tab changes, updateTitle serves type 1, updateSingleTitle serves type 2 and
 * setMenuTitle serves the menu types.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.config.AppConfig;
import com.iflytek.config.TabConfig;
import com.iflytek.slidingmenu.SlidingMenu;
import com.iflytek.ui.create.LocalMusicEditActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.search.TextSearchActivity;
import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * 首页头部标题布局
 */
public class HeaderFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Matches tabTitles except at index 0, where tab 0 shows the search string instead of the
	 * first tab name. Both arrays are indexed by tab positions 0 to 3 when no tabs are configured.
	 */
	private static int[] searchTabTitles = { R.string.tab_search, R.string.tab_2,
			R.string.tab_3, R.string.tab_4 };
	public static int[] tabTitles = { R.string.tab_1,R.string.tab_2,
		R.string.tab_3, R.string.tab_4 };
	
	private View searchLayout;
	private TextView titleText;
	private TextView subTitleText;
	private View searchButton;
	private TextView singleTitleText;
	private View thirdSearchLayout;
	private TextView thirdTitleText;
	private TextView thirdSubTitleText;
	private ImageView meImage;
	private SlidingMenu slidingMenu;
	private View editButton;
	private List<TabConfig> tagList;
	
	private BottomTabFragment.TabActionListener tabListener;
	/**
	 * Must be called before the view is created. Type 3 selects tab 0 through this listener during
	 * createView and skips that step while the listener is null.
	 */
	public void setTabListener(BottomTabFragment.TabActionListener listener){
		this.tabListener = listener;
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = null;
		
		int headerType = getArguments().getInt("header_type", 0);
		
		if (headerType == 1) {
			view = (ViewGroup) LayoutInflater
					.from(getActivity()).inflate(R.layout.header_search_fragment1 , null);
			initHeaderType1(view);
		}else if (headerType == 2) {
			view = (ViewGroup) LayoutInflater
					.from(getActivity()).inflate(R.layout.header_search_fragment2 , null);
			initHeaderType2(view);
		}else if (headerType == 3) {
			view = (ViewGroup) LayoutInflater
					.from(getActivity()).inflate(R.layout.header_search_fragment3 , null);
			initHeaderType3(view);
		}else if (headerType == 4 || 
				  headerType == 5 || 
				  headerType == 6 ||
				  headerType == 7 ||
				  headerType == 8 ||
				  headerType == 9 ||
				  headerType == 10) {
			view = (ViewGroup) LayoutInflater
					.from(getActivity()).inflate(R.layout.left_menu_frame, null);
			// Cleared so the frame holds only the SlidingMenu, which is added to fill it.
			view.removeAllViews();
			slidingMenu = new SlidingMenu(mActivity , 1 , headerType);
			slidingMenu.setHeaderType(headerType);
			view.addView(slidingMenu ,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		// Loaded after the init methods run, so they cannot use it. Only updateTitle and
		// updateSingleTitle read it later.
		tagList = AppConfig.getInstance(mActivity).getTabs();

		return view;
	}
	
	/**
	 * 初始化头部内容
	 * @param view
	 */
	private void initHeaderType1(View view){
		searchLayout = view.findViewById(R.id.search1_layout);
		titleText = (TextView) view.findViewById(R.id.mp_title);
		subTitleText = (TextView) view.findViewById(R.id.mp_title2);
		searchLayout.setOnClickListener(this);
	}

	/**
	 * 初始化头部内容
	 * @param view
	 */
	private void initHeaderType2(View view){
		searchButton = view.findViewById(R.id.search1);
		singleTitleText = (TextView) view.findViewById(R.id.mp_title);;
		searchButton.setOnClickListener(this);
	}
	
	/**
	 * 初始化头部内容
	 * @param view
	 */
	private void initHeaderType3(View view){
		thirdSearchLayout = view.findViewById(R.id.search1_layout);
		thirdTitleText = (TextView) view.findViewById(R.id.mp_title);
		thirdSubTitleText = (TextView) view.findViewById(R.id.mp_title2);
		thirdTitleText.setText("搜索");
		
		editButton = view.findViewById(R.id.img_edit);
		meImage = (ImageView)view.findViewById(R.id.img_me);
		meImage.setOnClickListener(this);
		thirdSearchLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		
		//默认选中第一个标签
		if(tabListener != null){
			tabListener.selectTab(0);
		}
	}

	@Override
	public void onClick(View v) {
		// The three search views belong to different header types. Fields of types that were not
		// built stay null, and null never equals the clicked view.
		if (v == searchLayout || v == searchButton || v == thirdSearchLayout) {
			openSearch();
		}else if(v == meImage){
			openMine();
		}else if(v == editButton){
			openLocalMusicEdit();
		}
	}
	
	/**
	 * 打开搜索
	 */
	private void openSearch(){
		Intent intent = new Intent(mActivity, TextSearchActivity.class); 
		startActivity(intent ,R.anim.alpha_in, R.anim.alpha_out);
	}
	
	/**
	 * 打开我的
	 */
	private void openMine(){
		Intent intent = new Intent(mActivity, MineTabFragmentActivity.class);
		startActivity(intent ,R.anim.alpha_in, R.anim.alpha_out);
	}
	
	private void openLocalMusicEdit(){
		Intent intent= new Intent(mActivity, LocalMusicEditActivity.class);
		startActivity(intent ,R.anim.alpha_in, R.anim.alpha_out);
	}

	/**
	 * Uses the type 1 views. With configured tabs, a tab that TabConfig.isJingxuan accepts shows
	 * the search box with the fixed search text and hides the subtitle. Any other tab shows its
	 * label as the subtitle and hides the search box. Without tabs, index 0 shows the search box
	 * titled tab_search, and indexes 1 to 3 show tab_2 to tab_4 as the subtitle. tabIndex must lie
	 * within the list or the array.
	 */
	public void updateTitle(int tabIndex){
		if (AppConfig.getInstance(mActivity).hasTabs()) {
			String[] strings = new String[tagList.size()];
			for (int i = 0; i < tagList.size(); i++) {
				strings[i] = tagList.get(i).tabLabel;
			}
			if (TabConfig.isJingxuan(tagList.get(tabIndex).tabId)) {
				titleText.setText("搜索");
				searchLayout.setVisibility(View.VISIBLE);
				subTitleText.setVisibility(View.GONE);
			}else {
				subTitleText.setText(strings[tabIndex]);
				subTitleText.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}
		}else {
			if(tabIndex == 0){
				titleText.setText(searchTabTitles[tabIndex]);
				searchLayout.setVisibility(View.VISIBLE);
				subTitleText.setVisibility(View.GONE);
			}else {
				subTitleText.setText(searchTabTitles[tabIndex]);
				subTitleText.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Type 2 counterpart of updateTitle. It shows the configured label at tabIndex, or
	 * tabTitles[tabIndex] when no tabs are configured, so index 2 gives tab_3.
	 */
	public void updateSingleTitle(int tabIndex){
		if (AppConfig.getInstance(mActivity).hasTabs()) {
			String[] strings = new String[tagList.size()];
			for (int i = 0; i < tagList.size(); i++) {
				strings[i] = tagList.get(i).tabLabel;
			}
			singleTitleText.setText(strings[tabIndex]);
		}else {
			singleTitleText.setText(tabTitles[tabIndex]);
		}
	}
	/**
	 * Has an effect only for header types 4 to 10, the only types that create slidingMenu.
	 */
	public void setMenuTitle(String titleString){
		if (slidingMenu != null) {
			slidingMenu.setTitleText(titleString);
		}
	}
	
}

/*
 * Shows a cancelable dialog that lists each given message as a row, with one button that closes
 * it. The constructor builds the whole view, so the list is fixed at construction. The context
 * must be an Activity because its display size is read to set the dialog width.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.iflytek.voiceshow.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * 分享结果提示对话框 
 */  
public class ShareResultTipDialog extends Dialog implements View.OnClickListener {  
		
	private View mView;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Button mImageButton;
	private List<String> mList;
	private ListView mListView;

	public ShareResultTipDialog(Context context, List<String> list) {  
		super(context, R.style.shareResultDialogTheme);  
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mList = list;
		createDialog();
	}
	
	/**
	 * 创建对话框
	 */
	private void createDialog() {
		// The cast requires an Activity context; the display gives the width used below.
		Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().setAttributes(lp);
		
		mView = mLayoutInflater.inflate(R.layout.share_resulttip_layout, null);
		setContentView(mView);
        lp.x = 0;
        lp.y = 0;
        // Width becomes 90% of the display width, so a 1080 px display gives 972; x and y are
        // zeroed on the same attribute object.
        lp.width = (int)(d.getWidth() * 0.9);
        initView();
        this.setCancelable(true);
	}
	
	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.share_resulttip_listview);
		
		mImageButton = (Button) mView.findViewById(R.id.share_resulttip_positive_btn);
		mImageButton.setOnClickListener(this);
		
		// Each message becomes a map under the key "tip", which SimpleAdapter binds to the row's
		// text view; a null list leaves the list empty.
		if (mList != null) {  
            List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
            for (int i = 0; i < mList.size(); i ++) {
            	 HashMap<String, Object> hashMap = new HashMap<String, Object>();
                 String message = (String) mList.get(i);
                 hashMap.put("tip", message);
                 dataList.add(hashMap);
            }
            SimpleAdapter adapter = new SimpleAdapter(mContext,
                    dataList, R.layout.share_resulttip_item_layout, new String[] { "tip" },
                    new int[] { R.id.share_result_tip_id });
                   mListView.setAdapter(adapter);
        }
	}

	@Override  
	public void onClick(View v) {  
		// Only the positive button is routed to this listener.
		if (v == mImageButton) {
			dismiss();
		}
	}  
  
}

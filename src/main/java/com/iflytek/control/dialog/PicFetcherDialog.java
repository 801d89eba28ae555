/*
 * Offers two choices, take a photo or pick one from the album, in a cancelable MyDialog and
 * forwards the choice to a listener. The constructor inflates the layout and builds the dialog at
 * once, so show, dismiss and isShowing only delegate to it. A click dismisses the dialog first,
 * then calls the matching listener method.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

public class PicFetcherDialog implements View.OnClickListener{

	private Context mContext;
	
	private LayoutInflater mLayoutInflater;
	
	private MyDialog mDialog;
	
	private TextView mSelectCamaraBtn;
	
	private TextView mSelectAlbumBtn;
		
	private OnCamaraAlbumSelectListener mListener;

	/**
	 * 一个图片选择器：有拍照或从相册选取图片。
	 */
	public PicFetcherDialog(Context context, OnCamaraAlbumSelectListener listener){
		this.mContext = context;		
		this.mListener = listener;
		
		mLayoutInflater = LayoutInflater.from( mContext );
		createDialog();
	}
	
	private void createDialog(){
		
		View view = mLayoutInflater.inflate(R.layout.camaraalbumselectdialog, null);
		
		mSelectCamaraBtn = (TextView) view.findViewById(R.id.select_camara);
		mSelectAlbumBtn = (TextView) view.findViewById(R.id.select_album);

		mSelectCamaraBtn.setOnClickListener( this );
		mSelectAlbumBtn.setOnClickListener( this );
		
		mDialog = new MyDialog( mContext );
		mDialog.setContentView( view );		
		mDialog.setCancelable(true);
		
	}
	public void show(){
		if(mDialog!=null){
			mDialog.show();
		}
	}
	
	public void dismiss(){
		if(mDialog!=null){
			mDialog.dismiss();
		}
	}
	
	public boolean isShowing(){
		if(mDialog!=null){
			return mDialog.isShowing();
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {		
		
		// Buttons are matched by reference against the stored views, not by view id.
		if(v == mSelectCamaraBtn){
			dismiss();
			// The listener is called without a null check, so the constructor must be given a
			// non-null listener.
			mListener.onSelectCamara();
		}else if( v == mSelectAlbumBtn ){
			dismiss();
			mListener.onSelectAlbum();
		}
		
	}

	/**
	 * 拍照或从相册选取图片的监听器。
	 */
	public interface OnCamaraAlbumSelectListener{
		public void onSelectCamara();
		public void onSelectAlbum();
	}
}

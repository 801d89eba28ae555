/*
 * Feeds a list with one row per VoicerInfo plus one trailing extra row, and draws the selected row
 * with a loading bar or a play or pause icon. Callers change the selection through
 * setSelectedPosition, which redraws the list itself. They set the current PlayableItem and the
 * loading flag through setters that do not redraw. At draw time, getView picks the selected row's
 * icon by comparing that PlayableItem with the current item and state of the application's
 * PlayerService.
 */
package com.iflytek.ui.create.voiceclip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voicechange.VoicerInfo;
import com.iflytek.voiceshow.R;

import java.util.List;

public class VoiceChangerAdapter extends BaseAdapter
{
	private List<VoicerInfo> voicers;
	private static final class ViewHolder
	{
		private SimpleDraweeView image;
		private ImageView cover;
		private ProgressBar progress;
		private TextView name;
	}
	
	private Context context; 
	private LayoutInflater inflater;
	private PlayableItem playableItem;
	private boolean loading;
	private int selectedPosition = 0;
	private int type = 0;
	
	
	/**
	 * The list is kept by reference, not copied. The inflater comes from the application instance,
	 * while the passed context is used only for color resources.
	 */
	public VoiceChangerAdapter(Context context, List<VoicerInfo> voicers,int type)
	{
		this.context = context;
		this.voicers = voicers;
		this.type = type;
		inflater = LayoutInflater.from(MyApplication.getInstance());
	}
	
	/**
	 * Neither this setter nor setLoading refreshes the rows; a caller must call
	 * notifyDataSetChanged afterwards for the change to show.
	 */
	public void setPlayableItem(PlayableItem i)
	{
		playableItem = i;
	}
	
	public void setLoading(boolean l)
	{
		loading = l;
	}
	
	@Override
	public int getCount()
	{
		// 最后多出一项用于意见反馈
		return voicers != null && !voicers.isEmpty() ? voicers.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the boxed position, not the VoicerInfo, so callers index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder hold = null;
		
		if ( convertView == null )
		{
			hold = new ViewHolder();
			convertView = inflater.inflate(R.layout.voicer_changer_item, null);
			hold.image = (SimpleDraweeView) convertView.findViewById(R.id.voicer_img);
			hold.name = (TextView) convertView.findViewById(R.id.voicer_name);
			hold.cover = (ImageView)convertView.findViewById(R.id.voicer_img_cover);
			hold.progress = (ProgressBar)convertView.findViewById(R.id.loading_bar);
			convertView.setTag(hold);
		}
		else
		{
			hold = (ViewHolder) convertView.getTag();
		}
		
		String name;
		// Any position at or past the list size is the extra row. For example, with 5 voicers
		// getCount is 6, rows 0 to 4 show voicers and row 5 shows the fixed label.
		if ( position < voicers.size() )
		{
			VoicerInfo voicer = voicers.get(position);
			name = voicer.name;
			ImageLoader.setImage(hold.image, voicer.icon);
		}
		else
		{
			name = "意见反馈";
			ImageLoader.setImage(hold.image, 0);
		}
		
		hold.name.setText(name);

		// Both branches set every cover and progress property because recycled row views keep
		// whatever the previous position left on them.
		if (position == selectedPosition) {
			hold.name.setTextColor(context.getResources().getColor(
					R.color.taoring_tab_sel_color));
			hold.cover
					.setBackgroundResource(R.drawable.create_record_play_voicer_bg);

			// While loading, the progress bar takes the cover's place on the selected row.
			if (loading) {
				hold.cover.setVisibility(View.GONE);
				hold.progress.setVisibility(View.VISIBLE);
			} else {

				hold.cover.setVisibility(View.VISIBLE);
				hold.progress.setVisibility(View.GONE);

				boolean isPlaying = false;
				if (playableItem != null) {
					PlayerService pService = MyApplication.getInstance()
							.getPlayerService();
					if (pService != null) {
						PlayableItem curPlayableItem = pService.getCurrentItem();
						PlayState state = pService.getPlayState();

						// Reference comparison: the row shows pause only if the player holds this
						// exact PlayableItem object and is in PLAYING state; a missing service or
						// item shows the start icon.
						isPlaying = (playableItem == curPlayableItem)
								&& (state == PlayState.PLAYING);
					}
				}

				if (isPlaying) {
					hold.cover
							.setImageResource(R.drawable.btn_create_record_play_voicer_pause);
				} else {
					hold.cover
							.setImageResource(R.drawable.btn_create_record_play_voicer_start);
				}
			}
		} else {
			hold.name.setTextColor(context.getResources().getColor(
					R.color.anchor_name_nor));
			hold.cover.setBackgroundResource(R.drawable.transparent_background);
			hold.cover.setImageResource(R.drawable.transparent_background);
			hold.cover.setVisibility(View.VISIBLE);
			hold.progress.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public void setSelectedPosition(int position)
	{
		// Out-of-range or unchanged positions are ignored without a redraw. With 5 voicers, 5
		// selects the extra row and 6 does nothing.
		if ( position >= 0 && position < getCount() && position != selectedPosition )
		{	
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}
}

/*
 * Shows one RecyclerView row per RankTop: a cover image, the listen count formatted by
 * CountFormatter, and up to three of its works as numbered titles. onCreateViewHolder and
 * onBindViewHolder delegate to the public createRankViewHolder and bindRankViewHolder. Each row's
 * click handler is kept as a tag on its item layout. That handler is updated with the current
 * position and item on every bind, and it forwards taps to the RankClickListener.
 */
package com.iflytek.ui.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.rank.RankTop;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.SafeParser;
import com.iflytek.voiceshow.R;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference from the caller; the adapter reads whatever list was passed in.
     */
    private List<RankTop> rankTops;
    private RankClickListener listener;

    public RankAdapter(Context context, List<RankTop> rankTops, RankClickListener listener) {
        this.context = context;
        this.rankTops = rankTops;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return (rankTops == null || rankTops.isEmpty()) ? 0 : rankTops.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns RankViewHolder, so this cast always holds.
        bindRankViewHolder((RankViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {

        // Inflated against parent without attaching, so the row gets the parent's layout params
        // while RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.rank_top_item_layout, parent,
                false);
        RankViewHolder holder = new RankViewHolder(view);
        return holder;
    }

    public void bindRankViewHolder(RankViewHolder holder, int position) {
        final RankTop rankTop = rankTops.get(position);

        ImageLoader.load(holder.coverView, rankTop.covimg);

        bindWorks(holder, rankTop);

        bindClickListener(position, rankTop, holder);
    }

    /**
     * Reuses one ItemClickListener per item layout through a view tag instead of allocating one on
     * each bind. update must run every time, because a recycled view may now show a different
     * position and RankTop.
     */
    private void bindClickListener(int position, RankTop rankTop, RankViewHolder holder) {
        ItemClickListener clickListener = (ItemClickListener) holder.itemLayout.getTag(R.id
                .adapter_clike_listener_tag);
        if (clickListener == null) {
            clickListener = new ItemClickListener(position, rankTop);
            holder.itemLayout.setTag(R.id.adapter_clike_listener_tag, clickListener);
        }
        clickListener.update(position, rankTop);
        holder.itemLayout.setOnClickListener(clickListener);
    }

    /**
     * Sets the listen count and the work titles. Every branch sets the visibility of all three
     * title views, because a recycled holder may have hidden some for a row with fewer works. Five
     * works show only the first three; a single work shows only ringText1.
     */
    private void bindWorks(RankViewHolder holder, RankTop rankTop) {
        if (rankTop != null) {
            // 收听数
            long count = SafeParser.parseLong(rankTop.listencount);
            holder.listenCountView.setText(CountFormatter.format(count));

            // ring
            List<RingResItem> works = rankTop.works;
            if (works != null && !works.isEmpty()) {

                if (works.size() >= 3) {

                    holder.ringText1.setVisibility(View.VISIBLE);
                    holder.ringText2.setVisibility(View.VISIBLE);
                    holder.ringText3.setVisibility(View.VISIBLE);

                    // The format joins the rank prefix and the title, so a first work titled Rain
                    // shows as "1  Rain".
                    String one = String.format("%1$s%2$s", "1  ", works.get(0).getTitle());
                    holder.ringText1.setText(one);

                    String two = String.format("%1$s%2$s", "2  ", works.get(1).getTitle());
                    holder.ringText2.setText(two);

                    String three = String.format("%1$s%2$s", "3  ", works.get(2).getTitle());
                    holder.ringText3.setText(three);

                } else if (works.size() >= 2) {

                    holder.ringText1.setVisibility(View.VISIBLE);
                    holder.ringText2.setVisibility(View.VISIBLE);
                    holder.ringText3.setVisibility(View.GONE);

                    String one = String.format("%1$s%2$s", "1  ", works.get(0).getTitle());
                    holder.ringText1.setText(one);

                    String two = String.format("%1$s%2$s", "2  ", works.get(1).getTitle());
                    holder.ringText2.setText(two);

                } else {

                    holder.ringText1.setVisibility(View.VISIBLE);
                    holder.ringText2.setVisibility(View.GONE);
                    holder.ringText3.setVisibility(View.GONE);

                    String one = String.format("%1$s%2$s", "1  ", works.get(0).getTitle());
                    holder.ringText1.setText(one);
                }

            } else {
                holder.ringText1.setVisibility(View.GONE);
                holder.ringText2.setVisibility(View.GONE);
                holder.ringText3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the position and RankTop that a tap reports; both are mutable so one instance can
     * follow its view through recycling.
     */
    private abstract class BaseClickListener implements View.OnClickListener {
        protected int position;
        protected RankTop rankTop;

        public BaseClickListener(int position, RankTop rankTop) {
            this.position = position;
            this.rankTop = rankTop;
        }

        public void update(int position, RankTop rankTop) {
            this.position = position;
            this.rankTop = rankTop;
        }
    }

    private class ItemClickListener extends BaseClickListener {
        public ItemClickListener(int position, RankTop rankTop) {
            super(position, rankTop);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no RankClickListener was given.
            if (listener != null) {
                listener.onClickRankTop(position, rankTop);
            }
        }
    }

    /**
     * Views of one rank row; itemLayout is the tap target.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {

        public View itemLayout;

        public SimpleDraweeView coverView;

        public TextView listenCountView;

        public TextView ringText1;

        public TextView ringText2;

        public TextView ringText3;

        public RankViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.rank_top_item_base_layout);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            listenCountView = (TextView) itemView.findViewById(R.id.listen_times);
            ringText1 = (TextView) itemView.findViewById(R.id.ring1);
            ringText2 = (TextView) itemView.findViewById(R.id.ring2);
            ringText3 = (TextView) itemView.findViewById(R.id.ring3);

        }
    }

    public interface RankClickListener {
        void onClickRankTop(int position, RankTop rank);
    }
}

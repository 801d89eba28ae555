/*
 * Flattens a list of categories into RecyclerView rows and binds each row to one of three holders.
 * rebuildItems turns the categories into CategoryRowItem entries. The first category may become
 * one cover-grid row. Every other category gets a title row followed by line rows of up to four
 * columns each. getItemViewType reports each entry's type, so onCreateViewHolder inflates the
 * matching layout and onBindViewHolder casts to the matching holder. After the categories list
 * changes, refresh must run so items is rebuilt before the view is notified. Taps on any cell
 * reach the CategoryClickListener with the category and the tapped column.
 */
package com.iflytek.ui.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenInfoHolder;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.querycategorylist.Category;
import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.ListUtils;
import com.iflytek.voiceshow.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source data held by reference from the caller, so refresh rebuilds rows from its current
     * contents.
     */
    private ArrayList<Category> categories;
    /**
     * Flattened rows shown by the adapter; its size is the item count and positions index into it.
     */
    private List<CategoryRowItem> items;
    private String[] colors = new String[]{"#f8aa64", "#a15ec9", "#58afcf", "#69bb7b", "#d08160",
            "#fcc244"};
    private LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
    /**
     * May be null; line cells then get no click action and cover cells get one that does nothing.
     */
    private CategoryClickListener listener;
    private Context context;
    /**
     * Width given to every title row: screen width minus 30dp converted to pixels. For example, if
     * 30dp converts to 90 px on a 1080 px screen, titles are 990 px wide.
     */
    private int itemWidth;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
        int screenWidth = ScreenInfoHolder.getScreenSize(this.context).width;
        int padding = DensityUtils.dipToPixels(30.0F, this.context);
        itemWidth = screenWidth - padding;
        rebuildItems();
    }

    /**
     * Rebuilds items from categories. The first category becomes a single TYPE_FIRST row when
     * hasFirstRowLayout accepts it; otherwise it is laid out like the rest. Each remaining
     * category adds a title row, then line rows from createLineItem until that returns null. For
     * example, two categories with 6 and 10 columns give the first row, a title, and lines at
     * offsets 0, 4 and 8: five rows in all.
     */
    private void rebuildItems() {
        // Clearing keeps the same list object across refreshes instead of replacing it.
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<CategoryRowItem>();
        }

        if (ListUtils.isNotEmpty(categories)) {

            int i = 0;
            // hasFirstRowLayout reads categories.get(0), so it is only reached after the non-empty
            // check above.
            if (hasFirstRowLayout()) {
                this.items.add(CategoryRowItem.createFirstItem(categories.get(0)));
                // Starting at 1 keeps the first category from also appearing as title and line
                // rows.
                i = 1;
            }

            int count = ListUtils.sizeOf(categories);
            for (; i < count; i++) {
                Category category = categories.get(i);
                items.add(CategoryRowItem.createTitleItem(category));

                // j counts line rows; createLineItem turns it into a column offset of j * 4.
                int j = 0;
                CategoryRowItem lineItem = CategoryRowItem.createLineItem(category, j);
                while (lineItem != null) {
                    items.add(lineItem);
                    j++;
                    lineItem = CategoryRowItem.createLineItem(category, j);
                }
            }
        }
    }

    /**
     * Call after changing the categories list; notifying alone would keep showing the old rows.
     */
    public void refresh() {
        rebuildItems();
        super.notifyDataSetChanged();
    }

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the row's type constant, which both onCreateViewHolder and onBindViewHolder branch
     * on.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * True when the first category has 4, 6 or at least 7 columns, the counts CategoryFirstHolder
     * has layouts for. With 5 columns, for example, it is false, and that category gets a title
     * and two line rows instead. It is also false when categories, the first category or its cols
     * is null.
     */
    private boolean hasFirstRowLayout() {

        boolean result = false;
        if (categories != null && categories.get(0) != null && categories.get(0).cols != null) {
            int subSize = categories.get(0).cols.size();
            if (subSize >= 7 || subSize == 6 || subSize == 4) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Any view type other than TYPE_FIRST and TYPE_TITLE, including TYPE_LINE, gets the four-cell
     * line layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == CategoryRowItem.TYPE_FIRST) {
            View view = inflater.inflate(R.layout.category_item_first_layout, null, false);
            holder = new CategoryFirstHolder(view);

        } else if (viewType == CategoryRowItem.TYPE_TITLE) {
            View view = inflater.inflate(R.layout.category_item_layout_title, null, false);
            holder = new CategoryTitleHolder(view);

        } else {
            View view = inflater.inflate(R.layout.category_line_item, null, false);
            holder = new CategoryLineHolder(view);
        }

        return holder;
    }

    /**
     * The holder was created for this position's view type, so the cast in each branch matches the
     * row's type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CategoryRowItem item = ListUtils.getOrNull(items, position);
        CategoryRowItem rowItem = item;

        if (rowItem.type == CategoryRowItem.TYPE_FIRST) {
            CategoryFirstHolder firstHolder = (CategoryFirstHolder) holder;

            firstHolder.bind(rowItem.category, listener);

        } else if (rowItem.type == CategoryRowItem.TYPE_TITLE) {
            CategoryTitleHolder titleHolder = (CategoryTitleHolder) holder;

            titleHolder.bind(rowItem.category, context, itemWidth);

        } else {
            CategoryLineHolder lineHolder = (CategoryLineHolder) holder;

            lineHolder.bind(context, rowItem.category, rowItem.offset, listener);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.sizeOf(items);
    }

    /**
     * One flattened row: its type, the category it belongs to and, for line rows, the index of its
     * first column within category.cols.
     */
    private static class CategoryRowItem {
        /**
         * These values only need to differ from each other; they are returned directly as
         * RecyclerView view types.
         */
        static final int TYPE_FIRST = -1;
        static final int TYPE_TITLE = 100;
        static final int TYPE_LINE = 101;

        int type;
        Category category;
        int offset;

        static CategoryRowItem createFirstItem(Category category) {
            CategoryRowItem item = new CategoryRowItem();
            item.type = TYPE_FIRST;
            item.category = category;
            return item;
        }

        static CategoryRowItem createTitleItem(Category category) {
            CategoryRowItem item = new CategoryRowItem();
            item.type = TYPE_TITLE;
            item.category = category;
            return item;
        }

        /**
         * Returns the i-th line row, which covers columns i*4 through i*4+3, or null once i*4
         * reaches the column count. With 10 columns, i = 0, 1 and 2 give offsets 0, 4 and 8. At i
         * = 3 the offset is 12, so null ends the caller's loop. With 0 columns the first call
         * already returns null, and the category shows only its title.
         */
        static CategoryRowItem createLineItem(Category category, int i) {
            CategoryRowItem item = null;
            int count = ListUtils.sizeOf(category.cols);
            int offset = i * 4;
            if (offset < count) {
                item = new CategoryRowItem();
                item.type = TYPE_LINE;
                item.offset = offset;
                item.category = category;
            }

            return item;
        }
    }

    /**
     * Holder for a category's name row.
     */
    private static class CategoryTitleHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public CategoryTitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.category_item_title_tv);
        }

        /**
         * Layout params are reassigned only when the width differs, so rebinding a recycled holder
         * at the same width requests no new layout.
         */
        public void bind(Category category, Context context, int titleWidth) {
            ViewGroup.LayoutParams titleLayoutParam = title.getLayoutParams();
            if (titleLayoutParam.width != titleWidth) {
                titleLayoutParam.width = titleWidth;
                title.setLayoutParams(titleLayoutParam);
            }
            title.setText(category.name);
        }
    }

    /**
     * Holder for one row of up to four columns; index i in all three arrays refers to the i-th
     * cell.
     */
    private static class CategoryLineHolder extends RecyclerView.ViewHolder {
        public TextView[] titles;
        public ImageView[] flags;
        public View[] layouts;

        public CategoryLineHolder(View itemView) {
            super(itemView);

            titles = new TextView[4];
            flags = new ImageView[4];
            layouts = new View[4];

            layouts[0] = itemView.findViewById(R.id.layout1);
            titles[0] = (TextView) itemView.findViewById(R.id.txt_category_name1);
            flags[0] = (ImageView) itemView.findViewById(R.id.img_category_flag1);

            layouts[1] = itemView.findViewById(R.id.layout2);
            titles[1] = (TextView) itemView.findViewById(R.id.txt_category_name2);
            flags[1] = (ImageView) itemView.findViewById(R.id.img_category_flag2);

            layouts[2] = itemView.findViewById(R.id.layout3);
            titles[2] = (TextView) itemView.findViewById(R.id.txt_category_name3);
            flags[2] = (ImageView) itemView.findViewById(R.id.img_category_flag3);

            layouts[3] = itemView.findViewById(R.id.layout4);
            titles[3] = (TextView) itemView.findViewById(R.id.txt_category_name4);
            flags[3] = (ImageView) itemView.findViewById(R.id.img_category_flag4);
        }

        /**
         * Fills cell i with column offset + i. Cells past the end of cols become INVISIBLE rather
         * than GONE, so the filled cells keep their positions, and their click handler is cleared.
         * For example, offset 8 with 10 columns fills cells 0 and 1 and hides cells 2 and 3.
         */
        public void bind(Context context, Category category, int offset, final CategoryClickListener listener) {

            for (int i = 0; i < 4; i++) {
                final Column column = ListUtils.getOrNull(category.cols, offset + i);
                if (column != null) {
                    layouts[i].setVisibility(View.VISIBLE);
                    // The badge follows icontype: blank or "0" hides it, "1" shows the new icon,
                    // "2" shows the hot icon, and any other value hides it.
                    titles[i].setText(column.name);

                    // flag
                    if (StringUtils.isBlank(column.icontype) || "0".equals(column.icontype)) {
                        flags[i].setVisibility(View.GONE);
                    } else if ("1".equals(column.icontype)) {
                        flags[i].setVisibility(View.VISIBLE);
                        flags[i].setImageDrawable(context.getResources().getDrawable(
                                R.drawable.icon_category_grid_new));
                    } else if ("2".equals(column.icontype)) {
                        flags[i].setVisibility(View.VISIBLE);
                        flags[i].setImageDrawable(context.getResources().getDrawable(
                                R.drawable.icon_category_grid_hot));
                    } else {
                        flags[i].setVisibility(View.GONE);
                    }

                    if (listener != null) {
                        // Copied to a final local so the anonymous click listener can capture it.
                        final Category cate0 = category;
                        layouts[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onClickCategoryItem(cate0, column);
                            }
                        });
                    }

                } else {
                    layouts[i].setVisibility(View.INVISIBLE);
                    layouts[i].setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Holder for the first category's cover grid: mainRow holds seven covers and subRow six, with
     * dividerLine shown only when all six are in use.
     */
    private static class CategoryFirstHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView[] mainCovers;
        public SimpleDraweeView[] subCovers;
        public View mainRow;
        public View subRow;
        public View dividerLine;

        public CategoryFirstHolder(View v) {
            super(v);

            mainRow = v.findViewById(R.id.category_item_first_layout);
            mainCovers = new SimpleDraweeView[7];
            mainCovers[0] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv1);
            mainCovers[1] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv2);
            mainCovers[2] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv3);
            mainCovers[3] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv4);
            mainCovers[4] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv5);
            mainCovers[5] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv6);
            mainCovers[6] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv7);

            subRow = v.findViewById(R.id.category_item_first_layout0);
            subCovers = new SimpleDraweeView[6];
            subCovers[0] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv01);
            subCovers[1] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv02);
            subCovers[2] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv03);
            subCovers[3] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv04);
            dividerLine = v.findViewById(R.id.category_item_first_line2);
            subCovers[4] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv05);
            subCovers[5] = (SimpleDraweeView) v.findViewById(R.id.category_item_first_tv06);
        }

        /**
         * Copies at most the first seven columns into a local list that the click handlers index
         * into. Seven columns use mainRow. Exactly six use all of subRow with the divider. Exactly
         * four use the first four subRow covers without it. Any other count changes nothing;
         * rebuildItems only creates this row for 4, 6 or at least 7 columns.
         */
        public void bind(final Category category, final CategoryClickListener listener) {

            final List<Column> columns = new ArrayList<>();

            // Null or empty cols leaves the row as it was last bound.
            if (category.cols != null && !category.cols.isEmpty()) {
                int colSize = category.cols.size();
                // Capping at seven matches the seven covers in mainRow, so the loop below stays
                // inside that array.
                if (colSize > 7) {
                    columns.addAll(category.cols.subList(0, 7));
                } else {
                    columns.addAll(category.cols);
                }

                int includeSize = columns.size();
                if (includeSize >= 7) {

                    subRow.setVisibility(View.GONE);
                    mainRow.setVisibility(View.VISIBLE);

                    SimpleDraweeView[] covers = mainCovers;
                    for (int i = 0; i < columns.size(); i++) {
                        ImageLoader.load(covers[i], columns.get(i).covimg);

                        // Copied to a final local because the anonymous listener cannot capture
                        // the changing loop variable.
                        final int index = i;
                        covers[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onClickCategoryItem(category, columns.get(index));
                                }
                            }
                        });
                    }

                } else if (includeSize == 6) {

                    subRow.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    mainRow.setVisibility(View.GONE);

                    SimpleDraweeView[] covers = subCovers;
                    for (int i = 0; i < columns.size(); i++) {
                        ImageLoader.load(covers[i], columns.get(i).covimg);

                        final int index = i;
                        covers[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onClickCategoryItem(category, columns.get(index));
                                }
                            }
                        });
                    }

                } else if (includeSize == 4) {

                    subRow.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.GONE);
                    mainRow.setVisibility(View.GONE);

                    SimpleDraweeView[] covers = subCovers;
                    // Only four covers are loaded here; subCovers 4 and 5 are not touched in this
                    // case.
                    for (int i = 0; i < 4; i++) {
                        ImageLoader.load(covers[i], columns.get(i).covimg);

                        final int index = i;
                        covers[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onClickCategoryItem(category, columns.get(index));
                                }
                            }
                        });
                    }

                }

            }
        }
    }

    /**
     * Receives the category and the tapped column from both line cells and cover cells.
     */
    public interface CategoryClickListener {
        void onClickCategoryItem(Category category, Column column);
    }
}

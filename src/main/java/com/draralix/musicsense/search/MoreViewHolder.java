/*
 * Toggle row that closes a long search section. A click calls SearchAdapter's OnClickMore with the
 * section index saved by the latest attachData, and attachData turns the arrow and switches the
 * label to match whether the section is open.
 */
package com.draralix.musicsense.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class MoreViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.search_more_image)
    ImageView searchMoreImage;
    @BindView(R.id.search_more_name)
    FontedTextView searchMoreName;
    @BindView(R.id.search_more_item)
    RelativeLayout searchMoreItem;
    /**
     * Read when the row is clicked, not when the listener is made, so a recycled holder reports
     * the section it was last bound to.
     */
    int section = 0;
    SearchAdapter.OnClickMore onClickMore = null;

    public MoreViewHolder(View itemView, SearchAdapter.OnClickMore onClickMore) {
        super(itemView);
        this.onClickMore = onClickMore;
        initViews(itemView);
    }

    private void initViews(View itemView) {
        itemView.findViewById(R.id.search_more_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMore.clickMore(section);

            }
        });

        searchMoreImage = itemView.findViewById(R.id.search_more_image);
        searchMoreName = itemView.findViewById(R.id.search_more_name);
    }

    public void attachData(boolean isShowMore, int section) {
        this.section = section;
        // isShowMore is the section's open flag: false means collapsed, so the arrow is turned 180
        // degrees and the label shows show_more.
        if (!isShowMore) {
            searchMoreImage.setRotation(180);
            searchMoreName.setText(App.get().getResources().getText(R.string.show_more));
        } else {
            searchMoreImage.setRotation(0);
            searchMoreName.setText(App.get().getResources().getText(R.string.hide_more));
        }
    }

    public void searchMoreItem() {
        onClickMore.clickMore(section);
    }
}

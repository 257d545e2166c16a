/*
 * Supplies a fixed seven-row navigation list to a ListView and tracks which row is highlighted.
 * getView inflates one of three layouts per position, then fills each row's icon and text by
 * position. Track-source rows get a PlayingFromView driven by a PlayingFromHolder, the actions row
 * gets its own layout, and the rest get a plain menu layout. The first fill of the tracks row
 * makes it selectedView and paints it with the selector colour. The select and unselect methods
 * then change backgrounds and activated state, either on that view or on the children of the last
 * parent seen in getView, so selectPosition does nothing until getView has run.
 */
package com.draralix.musicsense.navigation;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.holders.PlayingFromHolder;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.views.PlayingFromView;

/**
 * Class is a adapter for navigation list view. It create views of items
 * and coloring if one is selected.
 */
public class NavigationAdapter implements ListAdapter {

    //--------------------------------------------------------------------------
    // Data
    //--------------------------------------------------------------------------

    private static final String TAG = NavigationAdapter.class.getSimpleName();
    public static final String TRACKS = "tracks";
    public static final String FAV = "fav";
    public static final String SOC = "soc";
    public static final String SEARCH = "search";
    /**
     * View type values returned by getItemViewType; ListView requires them to lie in 0 to
     * getViewTypeCount() minus one, so they must stay below ITEM_TYPES_COUNT.
     */
    public static final int VIEW_TYPE_ACTION_ITEM = 0;
    public static final int VIEW_TYPE_MENU_ITEM = 1;
    public static final int VIEW_TYPE_ITEM_WITH_FROM = 2;
    private static final int ITEM_TYPES_COUNT = 3;
    /**
     * Must match the number of ITEM_ positions below, which run from 0 to 6.
     */
    private static final int LIST_ITEMS_COUNT = 7;
    /**
     * Row positions; fillData, getViewForPosition and getItemViewType all switch on these values.
     */
    public static final int ITEM_TRACKS = 0;
    public static final int ITEM_FAVOURITES = 1;
    public static final int ITEM_SOCIAL = 2;
    public static final int ITEM_ACTIONS = 3;
    public static final int ITEM_FIND_FRIENDS = 4;
    public static final int ITEM_SEARCH = 5;
    public static final int ITEM_SETTINGS = 6;
    private LayoutInflater mInflater;
    private Context context;
    private ListView mParent;
    /**
     * Container from the latest getView call; selectPosition walks its children.
     */
    private ViewGroup parent;
    /**
     * Stays true until the tracks row is first painted or an unselect call clears a view, so the
     * initial highlight happens at most once.
     */
    private boolean isOpenedFirst = true;

    /**
     * Set only by fillData for the tracks row.
     */
    private View selectedView = null;
    /**
     * Set by setSelectedView; only unselectWithHeader reads it.
     */
    private View selectedSecond = null;
    private ImageView imageView;


    //--------------------------------------------------------------------------
    // Construct and override
    //--------------------------------------------------------------------------

    public NavigationAdapter(Activity activity, ListView parent, int actionBarHeight) {

        // Kept for the CoreActivity casts in getViewForPosition, so the activity passed in must be
        // a CoreActivity or inflating a track-source row throws ClassCastException.
        this.context = activity;
        mInflater = LayoutInflater.from(activity);
        mParent = parent;

    }

    /**
     * Stores into selectedSecond, not selectedView, so unselectView and setColorFirstItem are
     * unaffected.
     */
    public void setSelectedView(View selectedView) {
        selectedSecond = selectedView;
    }

    /**
     * Clears only the background of selectedView and leaves its icon and text activated.
     */
    public void unselectView() {
        if (this.selectedView != null) {

            // Newer releases use setBackground; older ones fall back to the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                this.selectedView.setBackground(null);
            } else {
                this.selectedView.setBackgroundDrawable(null);
            }
            this.isOpenedFirst = false;
        }

    }

    /**
     * With no view given through setSelectedView, this falls back to selectedView and keeps it in
     * selectedSecond for later calls. The view must contain both navigation ids.
     */
    public void unselectWithHeader() {
        if (selectedSecond == null) {
            selectedSecond = selectedView;
        }
        if (selectedSecond != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                selectedSecond.setBackground(null);
            } else {
                selectedSecond.setBackgroundDrawable(null);
            }

            selectedSecond.findViewById(R.id.navigation_main_image).setActivated(false);
            selectedSecond.findViewById(R.id.navigation_main_text).setActivated(false);
            this.isOpenedFirst = false;
        }
    }

    /**
     * pos is an index among the currently attached children, not an adapter position. For example,
     * pos 2 highlights the third visible row. A pos outside the child count clears every row.
     */
    public void selectPosition(int pos) {
        if (parent != null) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = parent.getChildAt(i);
                View imageView = view.findViewById(R.id.navigation_main_image);
                View textView = view.findViewById(R.id.navigation_main_text);
                if (i == pos) {
                    changeActiveState(imageView,true);
                    changeActiveState(textView,true);
                    view.setBackgroundColor(ContextCompat.getColor(App.get(), R.color.selector_color));
                } else {
                    changeActiveState(imageView,false);
                    changeActiveState(textView,false);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(null);
                    } else {
                        view.setBackgroundDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Tolerates rows whose layout lacks the looked-up id.
     */
    private void changeActiveState(View view, boolean b) {
        if (view!= null){
            view.setActivated(b);
        }
    }

    /**
     * Repaints the tracks row highlight, for example after unselectView cleared it.
     */
    public void setColorFirstItem() {
        if (this.selectedView != null) {
            selectedView.setBackgroundColor(ContextCompat.getColor(App.get(), R.color.selector_color));
        }
    }

    /**
     * Every row is clickable, including the track-source rows.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Observers are ignored because the rows never change.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return LIST_ITEMS_COUNT;
    }

    /**
     * No backing items or ids exist; callers identify rows by position alone.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A recycled convertView is reused as is, and fillData runs for both new and recycled views.
     * ListView hands back only views of the same getItemViewType, so the layout matches the
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //get info for changing parameters
        this.parent = parent;
        mParent.getHeight();

        if (convertView == null) {
            convertView = getViewForPosition(position, parent);
        }
        fillData(position, convertView);

        return convertView;
    }

    /**
     * Picks the layout for a new row; the track-source rows also get a listen type for their
     * PlayingFromHolder.
     */
    private View getViewForPosition(int position, ViewGroup parent) {

        View view = null;
        int listenType = -1;
        // Maps the three track source rows to the listen type given to PlayingFromHolder. Every
        // other position keeps -1 and gets a plain layout.
        switch (position) {
            case ITEM_FAVOURITES:
                listenType = PlayerController.PLAYING_FROM_FAVORITES;
                break;
            case ITEM_TRACKS:
                listenType = PlayerController.PLAYING_FROM_QUEUE;
                break;
            case ITEM_SOCIAL:
                listenType = PlayerController.PLAYING_FROM_SOCIAL;
                break;
        }

        // -1 marks a position that is not a track source.
        if (listenType != -1) {   //fill track sources view
            view = mInflater.inflate(R.layout.navigaion_with_from_item, parent, false);

            //fill view as playing from component
            PlayingFromView fromView = view.findViewById(R.id.playing_from);

            // A fresh holder is created and started only when a track-source row is inflated, not
            // when one is recycled.
            PlayingFromHolder holder = new PlayingFromHolder((CoreActivity) context, fromView, listenType);
            holder.startWork((CoreActivity) context);

        } else {    //fill view as usual

            if (position == ITEM_ACTIONS) {
                view = mInflater.inflate(R.layout.navigation_with_action_item, parent, false);
            } else {
                view = mInflater.inflate(R.layout.navigation_main_item, parent, false);
            }

        }

        return view;
    }

    /**
     * Every layout in use must contain an ImageView navigation_main_image and a TextView
     * navigation_main_text, or the casts fail.
     */
    private void fillData(int position, View view) {
        switch (position) {
            case ITEM_TRACKS:
                ((ImageView) view.findViewById(R.id.navigation_main_image)).setImageResource(R.drawable.selector_tracks);
                ((TextView) view.findViewById(R.id.navigation_main_text)).setText(R.string.navigation_playlists);
                // Only the first fill highlights. Once unselectView has cleared the flag,
                // refilling the tracks row leaves it unhighlighted.
                if (isOpenedFirst == true) {
                    selectedView = view;
                    selectedView.setBackgroundColor(ContextCompat.getColor(App.get(), R.color.selector_color));
                    isOpenedFirst = false;
                }
                break;

            case ITEM_FAVOURITES:
                ((ImageView) view.findViewById(R.id.navigation_main_image)).setImageResource(R.drawable.selector_fav);
                ((TextView) view.findViewById(R.id.navigation_main_text)).setText(R.string.navigation_favorites);
                break;

            case ITEM_SOCIAL:
                ((ImageView) view.findViewById(R.id.navigation_main_image)).setImageResource(R.drawable.selector_soc);
                ((TextView) view.findViewById(R.id.navigation_main_text)).setText(R.string.navigation_social);
                break;

            case ITEM_ACTIONS:
                ((ImageView) view.findViewById(R.id.navigation_main_image)).setImageResource(R.drawable.selector_action);
                ((TextView) view.findViewById(R.id.navigation_main_text)).setText(R.string.navigation_actions);
                break;

            case ITEM_FIND_FRIENDS:
                ((ImageView) view.findViewById(R.id.navigation_main_image)).setImageResource(R.drawable.selector_friends);
                ((TextView) view.findViewById(R.id.navigation_main_text)).setText(R.string.navigation_find_friends);
                break;

            case ITEM_SEARCH:
                ((ImageView) view.findViewById(R.id.navigation_main_image)).setImageResource(R.drawable.selector_search);
                ((TextView) view.findViewById(R.id.navigation_main_text)).setText(R.string.navigation_search);
                break;

            case ITEM_SETTINGS:
                ((ImageView) view.findViewById(R.id.navigation_main_image)).setImageResource(R.drawable.selector_settings);
                ((TextView) view.findViewById(R.id.navigation_main_text)).setText(R.string.navigation_settings);
                break;
        }
    }

    /**
     * For example, position 0 gives 2 (with from), position 3 gives 0 (action) and position 5
     * gives 1 (menu).
     */
    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_MENU_ITEM;
        switch (position) {
            case ITEM_FAVOURITES:
            case ITEM_SOCIAL:
            case ITEM_TRACKS:
                type = VIEW_TYPE_ITEM_WITH_FROM;
                break;
            case ITEM_ACTIONS:
                type = VIEW_TYPE_ACTION_ITEM;
                break;
            // Covers find friends, search and settings.
            default:
                type = VIEW_TYPE_MENU_ITEM;
        }
        return type;
    }

    /**
     * Three types, matching the three VIEW_TYPE_ values.
     */
    @Override
    public int getViewTypeCount() {
        return ITEM_TYPES_COUNT;
    }

    /**
     * The list always has seven rows, so it is never empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

}

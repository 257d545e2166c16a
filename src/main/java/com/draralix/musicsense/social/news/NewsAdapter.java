/*
 * Feeds a RecyclerView of social news entries by mapping each NewsModel's type string to one of
 * seven view types, inflating a matching holder and binding the entry to it. The list is replaced,
 * appended to or prepended through the content setters, and each of them re-runs parseSongs so
 * that a main-news SocialMainActivity host gets the current FAVOURITE songs. Favourite rows also
 * follow the player: bindAdapterToPlayer registers the adapter and records the selected song, and
 * binding marks the holder whose song matches as the one currently playing.
 */
package com.draralix.musicsense.social.news;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.custom.ListeningArrayAdapter;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.social.SocialMainActivity;
import com.draralix.musicsense.social.search.SocialUserViewHolder;

import java.util.ArrayList;

import ru.draralix.playercore.PlayerService;

public class NewsAdapter extends ListeningArrayAdapter {
  /**
   * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
   * onBindViewHolder. The two switches must agree, because each holder is cast back to the class
   * that was created for its type.
   */
  static final int TYPE_FAVOURITE = 0;
  static final int TYPE_FOLLOW = 1;
  static final int TYPE_REG_FACEBOOK = 2;
  static final int TYPE_PLAYLIST = 3;
  static final int TYPE_NEW_FOLLOWER = 4;
  static final int TYPE_LIKE_SONG = 5;
  static final int TYPE_LIKE_PLAYLIST = 6;

  /**
   * Only MAIN_NEWS makes parseSongs publish songs to the host.
   */
  RecyclerViewFragment.NewsType newsType;
  /**
   * The list is shared with callers: setContent, and addContent on an adapter that holds no list
   * yet, keep the passed list itself, so later edits through either reference show in both.
   */
  private ArrayList<NewsModel> contents;

  /**
   * Holds the fragment cast in the constructor, which is handed to every favourite-song holder.
   */
  private NewsAdapterCallback mAdapterCallback;
  private Context context;
  private Fragment fragment;

  /**
   * Swapping the fragment also changes what the user-row callbacks return, since those anonymous
   * callbacks read this field each time they are asked.
   */
  public void setFragment(Fragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The fragment must implement NewsAdapterCallback, or the cast throws ClassCastException. It
   * must also be attached to an activity here, because its application context is taken.
   */
  public NewsAdapter(ArrayList<NewsModel> contents, Fragment fragment, RecyclerViewFragment.NewsType newsType) {
    this.fragment = fragment;
    this.context = fragment.getActivity().getApplicationContext();
    this.mAdapterCallback = (NewsAdapterCallback) fragment;
    this.newsType = newsType;
    setContent(contents);
  }

  public ArrayList<NewsModel> getContents() {
    return contents;
  }

  /**
   * Replaces the list without notifying the RecyclerView; callers must call a notify method
   * themselves.
   */
  public void setContent(ArrayList<NewsModel> contents) {
    this.contents = contents;
    parseSongs();
  }

  /**
   * Appends in place, or adopts the given list when none is held yet. Like the other setters, it
   * does not notify the RecyclerView.
   */
  public void addContent(ArrayList<NewsModel> contents) {
    if (this.contents == null) {
      this.contents = contents;
    } else {
      this.contents.addAll(contents);
    }
    parseSongs();
  }

  /**
   * The newest entry goes to index 0, which shifts every existing position up by one.
   */
  public void addContentToStart(NewsModel content) {
    if (contents == null) {
      contents = new ArrayList<>();
      contents.add(content);
    } else {
      contents.add(0, content);
    }
    parseSongs();
  }

  /**
   * Runs after every content change so the host's song list follows the news list. It collects the
   * song of each FAVOURITE entry in list order: entries [FOLLOW, FAVOURITE a, FAVOURITE b] yield
   * [a, b]. The list must be non-null whenever the host check passes.
   */
  private void parseSongs() {
    if (newsType == RecyclerViewFragment.NewsType.MAIN_NEWS && fragment instanceof SocialMainActivity) {
      ArrayList<MusicFeed> songs = new ArrayList<>();
      for (NewsModel model : contents) {
        if (model.type.equals("FAVOURITE")) {
          songs.add(model.song);
        }
      }
      ((SocialMainActivity) fragment).setSongsFromNews(songs);
    }
  }

  /**
   * Returns the 1-based position of the first FAVOURITE entry whose song equals the player's
   * selected item, because pos is incremented before the test: a match at index 2 returns 3. A
   * result of 0 means there is no player service, no selected item or no match.
   */
  public int findElement() {
    int pos = 0;
    PlayerService playerService = PlayerService.getSharedService();
    if (playerService != null) {
      MusicFeed selItem = playerService.getSelectedItem();
      if (selItem != null) {
        for (NewsModel model : contents) {
          pos++;
          if (model.type.equals("FAVOURITE") && selItem.equals(model.song))
            return pos;
        }
      }
    }
    return 0;
  }

  @Override
  public int getItemViewType(int position) {

    NewsModel newsModel = contents.get(position);

    // Type strings are compared exactly, so any unlisted string, including one in different letter
    // case, falls back to the follow layout. A null type throws NullPointerException.
    switch (newsModel.type) {
      case "FAVOURITE":
        return TYPE_FAVOURITE;
      case "FOLLOW":
        return TYPE_FOLLOW;
      case "FACEBOOK_REGISTRATION":
        return TYPE_REG_FACEBOOK;
      case "PLAYLIST":
        return TYPE_PLAYLIST;
      case "NEW_FOLLOWER":
        return TYPE_NEW_FOLLOWER;
      case "LIKE_SONG":
        return TYPE_LIKE_SONG;
      case "LIKE_PLAYLIST":
        return TYPE_LIKE_PLAYLIST;
      default:
        return TYPE_FOLLOW;
    }
  }


  @Override
  public int getItemCount() {
    return contents.size();
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Stays null only for a viewType outside 0–6, which getItemViewType never returns.
    RecyclerView.ViewHolder holder = null;
    View view;
    switch (viewType) {
      case TYPE_FAVOURITE:
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_card_big, parent, false);
        holder = new NewsFavoritesViewHolder(view, mAdapterCallback);
        break;
      case TYPE_FOLLOW:
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_card_small, parent, false);
        // The callback looks up the fragment's activity on each call rather than capturing it now.
        // It therefore follows setFragment, and it returns null once the fragment is detached.
        holder = new NewsFollowingViewHolder(view, new SocialUserViewHolder.ActivityCallback() {
          @Override
          public AppCompatActivity getActivity() {
            return (AppCompatActivity) fragment.getActivity();
          }
        }) {
        };
        break;
      case TYPE_REG_FACEBOOK:
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.search_user_new_item, parent, false);
        holder = new JoinedMusicSenseHolder(view, new SocialUserViewHolder.ActivityCallback() {
          @Override
          public AppCompatActivity getActivity() {
            return (AppCompatActivity) fragment.getActivity();
          }
        });
        break;
      case TYPE_PLAYLIST:
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_card_big, parent, false);
        // Playlist and like holders take the activity directly, so it must be a CoreActivity or
        // the cast fails.
        holder = new NewsFavoritesPlaylistVH(view, (CoreActivity) fragment.getActivity());
        break;
      case TYPE_NEW_FOLLOWER:
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.search_user_new_item, parent, false);
        holder = new NewsFollowedMeVH(view, new SocialUserViewHolder.ActivityCallback() {
          @Override
          public AppCompatActivity getActivity() {
            return (AppCompatActivity) fragment.getActivity();
          }
        });
        break;
      case TYPE_LIKE_SONG:
      case TYPE_LIKE_PLAYLIST:
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.news_action_like, parent, false);
        holder = new NewsLikeVH(view, (CoreActivity) fragment.getActivity());
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)) {
      case TYPE_FAVOURITE:
        NewsFavoritesViewHolder newsFavoritesViewHolder = (NewsFavoritesViewHolder) holder;

        MusicFeed musicFeed = contents.get(position).song;
        // mCurrentPlayingSong and mCurrentPlayingHolder are inherited from ListeningArrayAdapter.
        // A recycled holder may still be showing an earlier song, so the non-matching branch stops
        // its listening and resets the cover.
        if (mCurrentPlayingSong != null && mCurrentPlayingSong.equals(musicFeed)) {
          mCurrentPlayingHolder = newsFavoritesViewHolder;
          mCurrentPlayingHolder.startListening();
          // Shows the paused icon only when the player is prepared but not playing. While the
          // player is not yet prepared, the playing icon is shown.
          if (!App.getPlayerController().isPlaying() && App.getPlayerController().isPrepared()) {
            mCurrentPlayingHolder.imvCover.setPaused();
          } else {
            mCurrentPlayingHolder.imvCover.setPlaying();
          }
        } else {
          newsFavoritesViewHolder.stopListening();
          newsFavoritesViewHolder.imvCover.setUnused();
        }
        Log.d("MCurT", "attach " + position);
        newsFavoritesViewHolder.attachData(contents.get(position));
        break;
      case TYPE_FOLLOW:
        NewsFollowingViewHolder viewHolder = (NewsFollowingViewHolder) holder;
        viewHolder.attachData(contents.get(position));
        break;
      case TYPE_REG_FACEBOOK:
        JoinedMusicSenseHolder musicSenseHolder = (JoinedMusicSenseHolder) holder;
        musicSenseHolder.attachData(contents.get(position));
        break;
      case TYPE_PLAYLIST:
        NewsFavoritesPlaylistVH playlistHolder = (NewsFavoritesPlaylistVH) holder;
        playlistHolder.attachData(contents.get(position));
        break;
      case TYPE_NEW_FOLLOWER:
        NewsFollowedMeVH followingMeViewHolder = (NewsFollowedMeVH) holder;
        followingMeViewHolder.attachData(contents.get(position));
        break;
      // Both like types share NewsLikeVH, matching onCreateViewHolder.
      case TYPE_LIKE_SONG:
      case TYPE_LIKE_PLAYLIST:
        NewsLikeVH newsSongLikeVH = (NewsLikeVH) holder;
        newsSongLikeVH.attachData(contents.get(position));
    }
  }

  @Override
  public void bindAdapterToPlayer() {
    // Registers first, then snapshots the selected song and redraws every row so that
    // onBindViewHolder can pick out the playing one.
    App.getPlayerController().addCallback(this);
    mCurrentPlayingSong = App.getPlayerController().getSelectedItem();
    notifyDataSetChanged();
  }
}

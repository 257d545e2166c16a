/*
 * Row holder that, after the parent's own click handling, notifies an OnClickUser listener held
 * through a weak reference.
 */
package com.draralix.musicsense.social.likePage;

import android.view.View;

import com.draralix.musicsense.social.search.SocialUserViewHolder;

import java.lang.ref.WeakReference;

public class SocialUserLikeHolder extends SocialUserViewHolder {

    private WeakReference<SocialUserLikeAdapter.OnClickUser> clickUserWeakReference = new WeakReference<>(null);

    public SocialUserLikeHolder(View itemView, ActivityCallback callback, SocialUserLikeAdapter.OnClickUser clickUser) {
        super(itemView, callback);
        clickUserWeakReference = new WeakReference<>(clickUser);
    }

    @Override
    public void onClick(View v) {
        // The parent's handling runs first, so the listener, which dismisses the dialog, acts
        // after it.
        super.onClick(v);
        // Skipped if the listener was null or has been collected.
        if (clickUserWeakReference.get() != null) {
            clickUserWeakReference.get().onClickUser();
        }
    }
}

package com.draralix.musicsense.auth;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.draralix.musicsense.R;
import com.draralix.musicsense.base.BaseFragment;

/**
 * Base of the first auth screen: a looping background video on a TextureView. The subclass
 * inflates and binds the layout (SurfaceFragment_ViewBinding binds surfaceView) before it calls
 * onCreateView here, and starts mediaPlayer with its intro animation.
 */
public class SurfaceFragment extends BaseFragment implements TextureView.SurfaceTextureListener {

    @BindView(R.id.auth_surface)
    TextureView surfaceView;

    /**
     * Prepared but not started; null when the video can't be opened.
     */
    MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.auth_background);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
        }
        // the screen's background shows until the video's first frame
        surfaceView.setOpaque(false);
        surfaceView.setSurfaceTextureListener(this);
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The view is made again when the screen comes back from the back stack, and with it a new
     * player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

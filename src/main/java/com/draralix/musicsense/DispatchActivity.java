package com.draralix.musicsense;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draralix.musicsense.base.BaseActivity;

/**
 * A touch that goes down outside the focused text field hides the soft keyboard. A touch on
 * blockView keeps it open, and setBlockDispatch(true) turns the handling off.
 */
public class DispatchActivity extends BaseActivity {

    public View blockView;
    private boolean blockDispatch = false;

    public void setBlockDispatch(boolean blockDispatch) {
        this.blockDispatch = blockDispatch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!blockDispatch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText && !isInside(focused, ev) && (blockView == null || !isInside(blockView, ev))) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                onKeyboardHidden();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs after a touch outside the field has hidden the keyboard.
     */
    protected void onKeyboardHidden() {
    }

    private static boolean isInside(View view, MotionEvent ev) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}

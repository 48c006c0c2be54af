/*
 * View lifecycle contract: create, destroy, pause, resume, and a boolean-returning key-down
 * handler.
 */
package com.velvalia.junhun.view;

import android.view.KeyEvent;

public interface IView {
    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    boolean onKeyDown(int keyCode, KeyEvent event);
}

// Stand-in for the maker's base library (not served): a fragment that handles key presses.
package com.jalnorio.webkit.baselib.i;

import android.view.KeyEvent;

public interface FragmentKeyDown {
    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}

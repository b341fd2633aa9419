// Stand-in for the maker's base library (not served): callbacks of a screen's data loader.
package com.jalnorio.webkit.baselib.i;

public interface ControllerInterface {
    void updateView();

    void netErrorUpdateView();

    void emptyUpdateView();

    void hideViews();

    void showViews();
}

// Stand-in for the maker's base library (not served): marker type of an event handler.
package com.jalnorio.webkit.baselib.i;

public interface IEventHandler {
}

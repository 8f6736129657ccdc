// Stand-in for XPopup's PopupAnimation (com.lxj.xpopup.enums.PopupAnimation); kept on the popup,
// not animated.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateFromTop
}

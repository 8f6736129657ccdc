// Stand-in for XPopup's PopupInfo (com.lxj.xpopup.core.PopupInfo): the options an XPopup.Builder
// gives a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupAnimation;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean hasStatusBarShadow = false;
    public boolean moveUpToKeyboard = true;
    public PopupAnimation popupAnimation;
}

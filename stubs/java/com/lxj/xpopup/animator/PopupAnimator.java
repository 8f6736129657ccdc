// Stand-in for XPopup's PopupAnimator (com.lxj.xpopup.animator.PopupAnimator); popups here show
// without animation, so it is only a type.
package com.lxj.xpopup.animator;

public abstract class PopupAnimator {
}

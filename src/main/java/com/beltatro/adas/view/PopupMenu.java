package com.beltatro.adas.view;

import android.widget.PopupWindow;

/**
 * Pop-up menu of the live view.
 */
public class PopupMenu extends PopupWindow {
}

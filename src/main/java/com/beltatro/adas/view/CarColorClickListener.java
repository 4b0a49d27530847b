/*
 * Callback that receives the color string the user tapped.
 */
package com.beltatro.adas.view;

public interface CarColorClickListener {
    void onClick(String carColor);
}

/*
 * Callback that receives the car entry the user tapped.
 */
package com.beltatro.adas.view;

import com.beltatro.adas.bean.UserCarListBean;

public interface CarNumberClickListener {
    void onClick(UserCarListBean carNumber);
}

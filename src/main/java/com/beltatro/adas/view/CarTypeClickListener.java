/*
 * Callback that receives the car type entry the user tapped.
 */
package com.beltatro.adas.view;

import com.beltatro.adas.bean.CarTypeBean;

public interface CarTypeClickListener {
    void onClick(CarTypeBean carTypeBean);
}

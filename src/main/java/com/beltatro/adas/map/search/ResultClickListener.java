/*
 * Callback that receives the map search result the user picked.
 */
package com.beltatro.adas.map.search;

import com.amap.api.services.core.PoiItem;

public interface ResultClickListener {
    void onClick(PoiItem poiItem);
}

/*
 * Event wrapping one SelectedCityEntity; the constructor also accepts null.
 */
package com.hyui.mainsdk.events;

import com.hymodule.city.SelectedCityEntity;

public class RealTimeWeatherEvent {

    private final SelectedCityEntity mCityEntity;

    public RealTimeWeatherEvent(SelectedCityEntity cityEntity) {
        mCityEntity = cityEntity;
    }

    public SelectedCityEntity getmCityEntity() {
        return mCityEntity;
    }
}

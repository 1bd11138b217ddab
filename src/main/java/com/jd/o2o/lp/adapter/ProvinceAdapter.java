package com.jd.o2o.lp.adapter;

import android.content.Context;

import com.jd.o2o.lp.domain.GetProvinceListResponse;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 省份滚轮adapter：每一项显示省份的 fullName。
 */
public class ProvinceAdapter extends AbstractWheelTextAdapter {

    /** Same size as the city and district wheels, which use ArrayWheelAdapter.setTextSize(13). */
    private static final int TEXT_SIZE = 13;

    private List<GetProvinceListResponse.Province> provinces;

    public ProvinceAdapter(Context context, List<GetProvinceListResponse.Province> provinces) {
        super(context);
        // Held by reference: the wheel's positions are the list's indexes.
        this.provinces = provinces;
        setTextSize(TEXT_SIZE);
    }

    @Override
    public int getItemsCount() {
        // A null list reads as an empty wheel.
        return provinces == null ? 0 : provinces.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes give null instead of throwing, as does a null province.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        GetProvinceListResponse.Province province = provinces.get(index);
        return province == null ? null : province.fullName;
    }
}

package com.cyremex.weareouting.adapter;

import com.cyremex.weareouting.model.LoadFileVo;

import java.util.List;

/**
 * Picture grid of the essay and product forms; the same grid as the place form's.
 */
public class EssaySourcefileAdapter extends FarmSourcefileAdapter {

    public EssaySourcefileAdapter(List<LoadFileVo> data) {
        super(data);
    }
}

/*
 * Turns one PersonalDataEntity into four grid items in a fixed order: steps, distance, duration,
 * calories. Each item is a string resource name plus its value text, already formatted.
 */
package com.yf.smart.weloopx.module.personal.view;

import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;
import com.yf.smart.weloopx.module.personal.viewholder.MeDataViewHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The personal bests of the Me tab's grid, as shown. */
public class PersonalBestHelper {

    public static List<Item> buildItems(PersonalDataEntity data) {
        // Distance is divided by 1000 and printed with two decimals under Locale.US, so 5000 shows
        // as "5.00 km" with a dot in every locale. Arrays.asList gives a fixed-size list.
        return Arrays.asList(
                new Item(R.string.best_steps, String.valueOf(data.getBestSteps())),
                new Item(R.string.best_distance, String.format(Locale.US, "%.2f km", data.getBestDistance() / 1000f)),
                new Item(R.string.best_duration, DurationFormatter.formatDuration(data.getBestDuration())),
                new Item(R.string.best_calorie, data.getBestCalorie() + " kcal"));
    }

    /**
     * Adds nothing to MeDataItem; MeDataViewHolder binds it as one.
     */
    public static class Item extends MeDataViewHolder.MeDataItem {
        Item(int nameRes, String value) {
            super(nameRes, value);
        }
    }
}

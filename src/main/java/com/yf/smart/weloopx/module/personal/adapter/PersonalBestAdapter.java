package com.yf.smart.weloopx.module.personal.adapter;

import com.yf.smart.weloopx.module.personal.view.PersonalBestHelper;

import java.util.List;

/** The personal-best grid: "my data" items, bound to the caller's list. */
public class PersonalBestAdapter extends MeDataAdapter {

    /**
     * Item extends MeDataViewHolder.MeDataItem, and the raw cast lets the list of Items pass as
     * the superclass's list type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public PersonalBestAdapter(List<PersonalBestHelper.Item> items) {
        super((List) items);
    }
}

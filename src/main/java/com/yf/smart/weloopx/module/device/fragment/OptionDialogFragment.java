/*
 * Base dialog for choosing one entry from a titled list of strings. Subclasses call setOptions,
 * setTitleText and setSelectedIndex before createContentView runs, because the list, the title and
 * the checked row are read only when the view is built. A tap on the row that is already selected
 * is ignored. Other taps go to onItemClick, which is empty here, so a subclass overrides it to
 * act. The back arrow and the hardware back key both route to goBack, which closes the dialog
 * unless it is overridden. showProgress and dismissProgress manage a loading dialog in the child
 * fragment manager.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.ContentViewDialogFragment;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.base.dialog.LoadingDialog;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;

public class OptionDialogFragment extends ContentViewDialogFragment
        implements AdapterView.OnItemClickListener, ConfirmDialog.ConfirmDialogListener {

    /**
     * The default of 0 marks the first row. Taps do not change it here; only setSelectedIndex
     * does.
     */
    private int selectedIndex;
    /**
     * Starts empty, so a dialog built without setOptions shows zero rows.
     */
    private String[] options = new String[0];
    private String titleText;
    private String sourceTag;
    protected ListView optionList;
    /**
     * Holds only the most recent loading dialog. Calling showProgress twice replaces the
     * reference, and dismissProgress then dismisses only the newer one.
     */
    private DialogFragment progressDialog;

    protected void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    protected void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    protected void setOptions(String[] options) {
        this.options = options;
    }

    protected void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    protected View createContentView() {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.select_option, null);

        View titleBar = contentView.findViewById(R.id.title_bar);
        titleBar.findViewById(R.id.at_edit).setVisibility(View.GONE);
        ((TextView)titleBar.findViewById(R.id.at_tv_title)).setText(titleText);
        titleBar.findViewById(R.id.at_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        optionList = contentView.findViewById(R.id.option_list);

        optionList.setAdapter(new OptionAdapter());
        // setSelection scrolls the current row into view, and setItemChecked marks it.
        optionList.setSelection(selectedIndex);
        optionList.setItemChecked(selectedIndex, true);

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-tapping the current choice does nothing.
                if (selectedIndex == position) {
                    return;
                }

                OptionDialogFragment.this.onItemClick(parent, view, position, id);
            }
        });

        return contentView;
    }

    @Override
    protected void setupDialog(Dialog dialog) {
        super.setupDialog(dialog);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the down event of the back key is consumed, so the dialog does not dismiss
                // itself and goBack decides instead. Every other key and action returns false for
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        goBack();
                        return true;
                    }
                }

                return false;
            }
        });
    }

    protected void goBack() {
        close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    protected void showProgress(String s) {
        // Shown in the child fragment manager, so it belongs to this dialog.
        progressDialog = LoadingDialog.show(getChildFragmentManager(), s);
    }

    protected void dismissProgress() {
        DialogHelper.dismiss(progressDialog);
    }

    @Override
    public void onDialogResult(String tag, boolean value) {

    }

    private class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The row layout's root must be a TextView, as the cast below needs.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.select_item, parent, false);
            }
            ((TextView)convertView).setText(options[position]);
            return convertView;
        }
    }
}

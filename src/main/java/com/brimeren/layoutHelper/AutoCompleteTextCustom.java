package com.brimeren.layoutHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.brimeren.copilotwear.AutoCompleteFromBase;

/**
 * Search field whose suggestions are the rows of the last database search, shown as they are: the
 * search has already matched them, so the adapter's own prefix filter is not applied. A picked row
 * is handed on as the very String the adapter holds.
 */
public class AutoCompleteTextCustom extends AutoCompleteTextView {

    public AutoCompleteTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectedChoice(final AutoCompleteFromBase selectedChoiceListener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedChoiceListener.onSelectedChoice((String) getAdapter().getItem(position));
            }
        });
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        showDropDown();
    }
}

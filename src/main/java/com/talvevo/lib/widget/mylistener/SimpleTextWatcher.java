/*
 * Gives every TextWatcher callback an empty body, so a subclass overrides only the ones it needs,
 * such as afterTextChanged, and ignores the rest.
 */
package com.talvevo.lib.widget.mylistener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for those that only need some of its callbacks.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

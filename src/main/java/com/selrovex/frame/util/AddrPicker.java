/*
 * Opens an address selector and writes the chosen text into a TextView; the listener passed in is
 * handed to the selector to receive the province, city and area choices.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.widget.TextView;

import com.selrovex.frame.util.pickeraddr.AddrSelector;
import com.selrovex.frame.util.pickeraddr.bean.AddrBean;

public class AddrPicker {
    public static void selectAddr(final Context context,
                                  String topTitle,
                                  String addrSelected,
                                  final TextView textView,
                                  final OnSelectedAddress onSelectedAddress) {
        final AddrSelector selector = new AddrSelector(context,
                new AddrSelector.ResultHandler() {
                    @Override
                    public void handle(String results) {
                        // When StringUtil.isNotEmpty rejects the result, the TextView keeps its
                        // current text.
                        if (!StringUtil.isNotEmpty(results)) {
                            return;
                        }
                        textView.setText(results);
                    }

                }, addrSelected,onSelectedAddress);

        selector.setTitle(topTitle);
        // Text already shown in the TextView takes precedence over addrSelected as the
        // preselection, so reopening the picker starts from the last choice.
        if (StringUtil.isNotEmpty(textView.getText().toString())) {
            selector.setAddrSelected(textView.getText().toString());
        } else {
            selector.setAddrSelected(addrSelected);
        }
        selector.show();

    }

    /**
     * Receives the three AddrBean levels that were picked, passed through AddrSelector.
     */
    public interface OnSelectedAddress{
        public void onSelected(
                AddrBean province,
                AddrBean city,
                AddrBean area);
    }
}

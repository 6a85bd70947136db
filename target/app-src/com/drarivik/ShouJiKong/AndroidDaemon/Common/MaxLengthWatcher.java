package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

//TextWatcher的实现类。
public class MaxLengthWatcher implements TextWatcher {

    TextView counterView = null;
    
    CharSequence previousText;
    int maxLength;
    
    EditText editText = null;
    
    public MaxLengthWatcher(EditText editText, int maxLen, TextView counterView) {	
        this.editText = editText;
        maxLength = maxLen;
        this.counterView = counterView;
    }
    
    // afterTextChanged比beforeTextChanged触发的时间要滞后
    public void afterTextChanged(Editable s) {
        int len = s.length();
        if (len > maxLength) {
        	int selEndIndex = len;
            s.delete(maxLength, selEndIndex);
        }    	
    }	

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s;
    }

    // beforeTextChanged比onTextChanged触发的时间要早
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (counterView != null) {
            counterView.setText( "" + (maxLength - s.length()) );
        }
    }
}

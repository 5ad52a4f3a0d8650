// Stand-in for the NumberPicker library (com.travijuu:numberpicker), which no registry here serves:
// only the members this app calls. Told the new value after a tap on plus or minus.
package com.travijuu.numberpicker.library.Interface;

import com.travijuu.numberpicker.library.Enums.ActionEnum;

public interface ValueChangedListener {
    void valueChanged(int value, ActionEnum action);
}

// Stand-in for the NumberPicker library (com.travijuu:numberpicker), which no registry here serves:
// only the members this app calls. Which button changed the value.
package com.travijuu.numberpicker.library.Enums;

public enum ActionEnum {
    INCREMENT, DECREMENT
}

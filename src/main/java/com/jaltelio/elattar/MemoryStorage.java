/*
 * Persists a set of named string, int and float values in the app's default SharedPreferences, one
 * getter and setter pair per key, so the values outlive the process. Each getter reads its key
 * with a fixed default, and each setter opens an editor, writes that one key and commits it.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MemoryStorage {

    /**
     * Every instance built from the same app reads and writes the same default preferences file,
     * so a value set through one instance is seen by the others.
     */
    SharedPreferences preferences;

    public MemoryStorage (Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getEmail () {
        String Email = preferences.getString("Email", "");
        return Email;
    }
    public void setEmail(String Email) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Email", Email);
        // commit writes the change before returning, so a get right after sees the new value;
        // every setter below follows this same pattern.
        editor.commit();
    }

    /**
     * 0 is returned when no ID has been stored; NotifService only polls orders when this value is
     * above 0.
     */
    public int getID () {
        int ID = preferences.getInt("ID", 0);
        return ID;
    }
    public void setID(int ID) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ID", ID);
        editor.commit();
    }

    /**
     * -1 is the default when unset, which matches neither the 0 nor the 1 that NotifService
     * compares against, so no broadcast entry is shown until a type is saved.
     */
    public int getType () {
        int Type = preferences.getInt("Type", -1);
        return Type;
    }
    public void setType(int Type) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Type", Type);
        editor.commit();
    }

    public float getShipping () {
        float Shipping = preferences.getFloat("Shipping", 0);
        return Shipping;
    }
    public void setShipping(float Shipping) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("Shipping", Shipping);
        editor.commit();
    }

    public float getPoints () {
        float Points = preferences.getFloat("Points", 0);
        return Points;
    }
    public void setPoints(float Points) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("Points", Points);
        editor.commit();
    }

    public float getMaxFree () {
        float MaxFree = preferences.getFloat("MaxFree", 0);
        return MaxFree;
    }
    public void setMaxFree(float MaxFree) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("MaxFree", MaxFree);
        editor.commit();
    }

    public float getMinimum () {
        // The key is spelled "minmum" in both the read and the write, so the pair stays
        // consistent; changing it in only one place would lose stored values.
        float Min = preferences.getFloat("minmum", 0);
        return Min;
    }
    public void setMinimum(float Min) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("minmum", Min);
        editor.commit();
    }

    public String getName () {
        String Name = preferences.getString("Name", "");
        return Name;
    }
    public void setName(String Name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Name", Name);
        editor.commit();
    }

    /**
     * Holds the IDs of broadcast entries already shown, as a string like "-7-12" built by
     * NotifService; an empty string means none yet.
     */
    public String getNotified () {
        String Notif = preferences.getString("Notif", "");
        return Notif;
    }
    public void setNotified(String Notif) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Notif", Notif);
        editor.commit();
    }

    public String getAddress () {
        String Address = preferences.getString("Address", "");
        return Address;
    }
    public void setAddress(String Address) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Address", Address);
        editor.commit();
    }

    public String getArea () {
        String Area = preferences.getString("Area", "");
        return Area;
    }
    public void setArea(String Area) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Area", Area);
        editor.commit();
    }

    public String getMark () {
        String Mark = preferences.getString("Mark", "");
        return Mark;
    }
    public void setMark(String Mark) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Mark", Mark);
        editor.commit();
    }

    public String getPhone () {
        String Phone = preferences.getString("Phone", "");
        return Phone;
    }
    public void setPhone(String Phone) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Phone", Phone);
        editor.commit();
    }

}

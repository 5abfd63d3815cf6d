/*
 * Holds the player state behind the game screen and stores it in SharedPreferences as JSON
 * strings. getValues reads "playerData" (bet, money, mute) and then calls loadBet, which reads a
 * separate record for the current bet under "betData_" plus the bet. saveValues writes both
 * records back. renderValues copies every field into the activity's views and then saves, so each
 * render also persists. The next bonus time is kept as Unix seconds under "nextFruitPokerBonus".
 */
package com.lanvelia.fruitpoker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    public Activity activity;
    public SharedPreferences sPrefs;
    public int money = 3000;
    public int bet = 10;
    public boolean mute = true;
    /**
     * winnings is written by neither save method, so it starts at 0 for each new Common.
     */
    public int winnings = 0;
    /**
     * cherries and the four flags are stored apart for each bet amount.
     */
    public int cherries = 0;
    public boolean fourCherries = false;
    public boolean fourMelons = false;
    public boolean fourBells = false;
    public boolean fourPlums = false;

    public Common(Activity newActivity, SharedPreferences newPrefs){
        activity = newActivity;
        sPrefs = newPrefs;
    }

    public String secondsToText(long seconds){
        // Zero or negative remaining time shows the claim-now text in place of a countdown.
        if(seconds <= 0) return activity.getString(R.string.claim_1000_credits_now);
        int intSeconds = (int) seconds;

        // For example, 3725 seconds gives 1 hour, a remainder of 125, 2 minutes and 5 seconds,
        // shown as 01:02:05 after the bonus_in text.
        int hours = intSeconds / 3600;
        int remainder = intSeconds - hours * 3600;
        int minutes = remainder / 60;
        remainder -= minutes * 60;

        return String.format("%s %02d:%02d:%02d", activity.getString(R.string.bonus_in), hours, minutes, remainder);
    }
    public long setNextBonus(){
        // The next bonus is set to the current time in seconds plus 10800, which is three hours
        // ahead; commit writes it at once.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000 + 10800);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putString("nextFruitPokerBonus", timestamp);
        editor.commit();
        return Long.parseLong(timestamp);
    }
    public boolean checkNextBonus(){
        return sPrefs.getString("nextFruitPokerBonus", null) != null;
    }
    public long getNextBonus(){
        String data = sPrefs.getString("nextFruitPokerBonus", null);
        // With no stored time, the first call creates and stores one three hours ahead, which
        // starts the countdown.
        if(data == null) data = String.valueOf(setNextBonus());
        return Long.parseLong(data);
    }
    public void loadBet(){
        // These defaults apply when no record exists yet for this bet.
        JSONObject defaultData = new JSONObject();
        try {
            defaultData.put("cherries", 0);
            defaultData.put("fourCherries", false);
            defaultData.put("fourMelons", false);
            defaultData.put("fourBells", false);
            defaultData.put("fourPlums", false);
        }catch(JSONException e){
            // do nothing
        }
        // The key follows the current bet, so bet must already be loaded; a bet of 10 reads
        // "betData_10".
        String data = sPrefs.getString("betData_"+String.valueOf(bet), defaultData.toString());
        JSONObject jsonData;
        // If parsing stops on a bad key, fields read before it keep their new values and the rest
        // keep their old ones.
        try {
            jsonData = new JSONObject(data);
            cherries = jsonData.getInt("cherries");
            fourCherries = jsonData.getBoolean("fourCherries");
            fourMelons = jsonData.getBoolean("fourMelons");
            fourBells = jsonData.getBoolean("fourBells");
            fourPlums = jsonData.getBoolean("fourPlums");
        }catch(JSONException e){
            // do nothing
        }
    }
    public void getValues(){
        JSONObject defaultData = new JSONObject();
        try {
            defaultData.put("bet",bet);
            defaultData.put("money",money);
            defaultData.put("mute",true);
        }catch(JSONException e){
            // do nothing..
        }
        // With nothing stored, the defaults are the current field values, so bet and money stay as
        // they were.
        String data = sPrefs.getString("playerData", defaultData.toString());
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(data);
            bet = jsonData.getInt("bet");
            money = jsonData.getInt("money");
            // A separate catch lets a record without "mute" still load bet and money, with mute
            // falling back to true.
            try {
                mute = jsonData.getBoolean("mute");
            }catch(Exception e){
                mute = true;
            }
            // This runs after bet is read, so the counters loaded belong to the stored bet.
            loadBet();
        }catch(JSONException e){
            // do nothing..
        }
    }

    public void saveBet(){
        SharedPreferences.Editor editor = sPrefs.edit();
        JSONObject value = new JSONObject();
        try {
            value.put("cherries", cherries);
            value.put("fourCherries", fourCherries);
            value.put("fourMelons", fourMelons);
            value.put("fourBells", fourBells);
            value.put("fourPlums", fourPlums);
            editor.putString("betData_"+String.valueOf(bet), value.toString());
            editor.commit();
        }catch(JSONException e){
            // do nothing
        }
    }

    public void saveValues(){
        SharedPreferences.Editor editor = sPrefs.edit();
        JSONObject value = new JSONObject();
        try {
            value.put("bet", bet);
            value.put("money", money);
            value.put("mute", mute);
            editor.putString("playerData", value.toString());
            editor.commit();
        }catch(JSONException e){
            // do nothing
        }
        // saveBet keys on the current bet, so changing bet before saving files the counters under
        // the new amount.
        saveBet();
    }

    public void renderValues(){
        EditText bettingInput = activity.findViewById(R.id.betInput);
        bettingInput.setText(String.valueOf(bet));
        EditText moneyInput = activity.findViewById(R.id.moneyInput);
        moneyInput.setText(String.valueOf(money));

        EditText winningsInput = activity.findViewById(R.id.winningsInput);
        winningsInput.setText(String.valueOf(winnings));

        EditText cherriesInput = activity.findViewById(R.id.cherriesInput);
        cherriesInput.setText(String.valueOf(cherries) + " / 50");

        ProgressBar progress = activity.findViewById(R.id.cherriesProgress);
        // For example, 20 cherries gives floor(20 / 50.0 * 100) = 40 percent.
        progress.setProgress((int) Math.floor(cherries / 50.0 * 100));

        CheckBox fourcherryCheckbox = activity.findViewById(R.id.fourCherries);
        fourcherryCheckbox.setChecked(fourCherries);

        CheckBox fourbellCheckbox = activity.findViewById(R.id.fourBells);
        fourbellCheckbox.setChecked(fourBells);

        CheckBox fourmelonCheckbox = activity.findViewById(R.id.fourMelons);
        fourmelonCheckbox.setChecked(fourMelons);

        CheckBox fourplumCheckbox = activity.findViewById(R.id.fourPlums);
        fourplumCheckbox.setChecked(fourPlums);

        CheckBox muteCheckbox = activity.findViewById(R.id.muteCheckbox);
        // The checkbox is inverted: checked means sound is on, with mute false.
        muteCheckbox.setChecked(!mute);

        saveValues();
    }
}

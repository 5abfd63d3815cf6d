/*
 * Counts down to the next coin bonus on a button and grants the bonus once it is due. A runnable
 * reposts itself every second to redraw the button from the stored bonus time. onResume starts it
 * and onPause removes it, so it only ticks while the screen is in front.
 */
package com.lanvelia.fruitpoker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the time left until the next bonus, redrawn every second. Once it is due, a tap adds 1000
 * coins, sets the next bonus three hours ahead and tells GameActivity to refresh.
 */
public class GetCoinsActivity extends AppCompatActivity {

    public Common common;
    private Handler handler = new Handler();
    private Button bonusButton;

    /**
     * Each run posts itself again after 1000 ms. Every place that restarts the tick removes the
     * pending post first, so only one chain of posts is ever running.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            bonusButton.setText(common.secondsToText(secondsLeft()));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coins);

        common = new Common(GetCoinsActivity.this, getSharedPreferences("fruitPokerData",MODE_PRIVATE));
        bonusButton = findViewById(R.id.bonusButton);

        bonusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // secondsLeft is zero or negative once the bonus is due; a tap before then changes
                // nothing.
                if(secondsLeft() > 0){
                    return;
                }
                // Stored values are loaded before the money changes and saved after the next bonus
                // is set, so the coins and the new time are stored together.
                common.getValues();
                common.money += 1000;
                common.setNextBonus();
                common.saveValues();
                sendBroadcast(new Intent("refresh_interface"));
                // The pending tick is dropped before it runs at once, so the new countdown shows
                // without starting a second chain.
                handler.removeCallbacks(tick);
                tick.run();
            }
        });

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private long secondsLeft(){
        // The bonus time is kept in seconds, so the current milliseconds are divided by 1000
        // before subtracting.
        return common.getNextBonus() - System.currentTimeMillis()/1000;
    }

    @Override
    public void onResume() {
        super.onResume();
        tick.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }
}

/*
 * Shows the intro screen for one of two games and starts that game when the play button is tapped.
 * The "game" extra picks the game and the title, and the "description" extra supplies the intro
 * text. Tapping play checks the network first. If a network is connected, the game activity starts
 * and this screen finishes; otherwise a toast is shown and the screen stays.
 */
package com.weltevel.binovation.games;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;

public class GameIntro extends BinovationActivity {

    private static final String TAG = "GameIntro";
    TextView gameTitle, gameIntroText;
    String gameType, gameIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_intro);
        getSupportActionBar().hide();

        gameTitle = findViewById(R.id.tv_game_title);
        gameIntroText = findViewById(R.id.tv_quiz_intro);

        gameType = getIntent().getStringExtra("game");
        gameIntro = getIntent().getStringExtra("description");

        // The match ignores case and only "quiz" counts, so any other value shows the bin
        // challenge. An empty description falls back to the bundled intro string for that game.
        if (gameType.equalsIgnoreCase("quiz")) {
            gameTitle.setText("Recycling Quiz");
            gameIntroText.setText(gameIntro.isEmpty() ? getString(R.string.quiz_intro) : gameIntro);
        } else {
            gameTitle.setText(R.string.bin_challenge);
            gameIntroText.setText(gameIntro.isEmpty() ? getString(R.string.bin_intro) : gameIntro);
        }

        findViewById(R.id.tv_play_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches call finish(), which takes this intro off the back stack so that
                // leaving the game does not return here.
                if(isInternetAvailable()) {

                    if (gameType.equalsIgnoreCase("quiz")) {
                        Intent intent = new Intent(GameIntro.this, QuizActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(GameIntro.this, WhichBinGameActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }  else {
                    Toast.makeText(GameIntro.this, R.string.internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true only when an active network exists, is available and is connected. Any
     * exception is logged and gives false.
     */
    private boolean isInternetAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();
            return (active_network != null && active_network.isAvailable() && active_network.isConnected());
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }
}

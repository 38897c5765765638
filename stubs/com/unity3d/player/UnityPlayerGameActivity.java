package com.unity3d.player;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the Unity engine's game activity: the activity that hosts the game. It only makes
 * itself the player's current activity, as the engine does when the game starts.
 */
public class UnityPlayerGameActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

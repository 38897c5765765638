package com.pridalio.android.gamebase.gamenotice;

/** Settings of the game notice view; it has none of its own yet, and null is the same. */
public class GameNoticeConfiguration {
}

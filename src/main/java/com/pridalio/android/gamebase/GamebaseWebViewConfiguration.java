package com.pridalio.android.gamebase;

/** How a web view looks (issue 17 gives it its settings). */
public class GamebaseWebViewConfiguration {
}

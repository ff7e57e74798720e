package com.nhn.android.maps;

/**
 * Stand-in for the Naver map SDK's map state reporter: d reports the start (state 1) and end
 * (state 2) of an animated pan as kind 2. Nobody in this app listens for map states, so the
 * stand-in reports to no one.
 */
public class NMapStateReporter {
    void a(int kind, int state) {
    }
}

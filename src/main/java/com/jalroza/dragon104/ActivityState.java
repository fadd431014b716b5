package com.jalroza.dragon104;

/**
 * Created by both player screens; neither calls anything on it yet.
 */
public class ActivityState {
}

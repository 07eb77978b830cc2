// Stand-in for the Gensee SDK (not served here): a broadcast message of a recording.
package com.gensee.entity;

public class BroadCastMsg {
}

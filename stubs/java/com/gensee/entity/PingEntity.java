// Stand-in for the Gensee SDK (not served here): one network line (IDC) a live room can use.
package com.gensee.entity;

public class PingEntity {
}

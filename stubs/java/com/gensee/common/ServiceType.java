// Stand-in for the Gensee SDK (not served here): the kind of Gensee site a room belongs to.
package com.gensee.common;

public enum ServiceType {
    WEBCAST,
    TRAINING
}

// Stand-in for the Getui push SDK (not served here): push is not used here, the calls only return.
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String s);
}

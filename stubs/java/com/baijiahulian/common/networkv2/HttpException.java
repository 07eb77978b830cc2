// Stand-in for the Baijiayun network library (not served here): a failed HTTP transfer.
package com.baijiahulian.common.networkv2;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}

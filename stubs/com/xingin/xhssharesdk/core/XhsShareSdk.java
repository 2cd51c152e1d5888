// Stand-in for the share SDK's entry point: holds the pending share request, whose a() is its id.
package com.xingin.xhssharesdk.core;

public class XhsShareSdk {
    public static Request a_3;

    public interface Request {
        String a();
    }
}

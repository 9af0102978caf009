// Stand-in for the Facebook SDK's FacebookSdk: the block of request codes that Facebook activities use.
package com.facebook;

public final class FacebookSdk {

    /** First request code of the SDK's block; the block is 100 codes long. */
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;
    private static final int CALLBACK_REQUEST_CODE_RANGE = 100;

    private FacebookSdk() {
    }

    public static int getCallbackRequestCodeOffset() {
        return CALLBACK_REQUEST_CODE_OFFSET;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET
                && requestCode < CALLBACK_REQUEST_CODE_OFFSET + CALLBACK_REQUEST_CODE_RANGE;
    }
}

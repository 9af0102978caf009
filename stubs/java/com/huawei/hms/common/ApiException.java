// Stand-in for HMS Core's ApiException: the checked error of a failed HMS call.
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}

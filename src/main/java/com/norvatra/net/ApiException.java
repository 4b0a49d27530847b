/*
 * Unchecked exception whose int constructor turns a result code into a fixed Chinese message;
 * codes without a case, such as 3, get the unknown-error message.
 */
package com.norvatra.net;

public class ApiException extends RuntimeException {
    //(0),请求失败（或服务器错误）(1)，请求成功(2),token错误
    // (4) 请求数据错误,
    public static final int REQUEST_FAILED_OR_SERVER_ERROR = 0;
    public static final int REQUEST_SUCCESS = 1;
    public static final int TOKEN_ERROR = 2;
    public static final int REQUEST_DATA_ERROR = 4;

    /**
     * Only the message is kept; the code passed in is not stored, so a catcher cannot read it
     * back.
     */
    public ApiException(int resultCode){
        this(getApiExceptionMessage(resultCode));
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    private static String getApiExceptionMessage(int resultCode){
        String message = "";
        // Maps through the class constants, so REQUEST_SUCCESS also yields a message even though
        // it arrives as an exception.
        switch (resultCode){
            case REQUEST_SUCCESS:
                message="请求成功";
                break;
            case REQUEST_FAILED_OR_SERVER_ERROR:
                message="请求失败或服务器错误";
                break;
            case TOKEN_ERROR:
                message="token错误";
                break;
            case REQUEST_DATA_ERROR:
                message="请求数据错误";
                break;
            default:
                message="未知错误";
                break;
        }
        return message;
    }
}

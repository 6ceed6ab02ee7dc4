/*
 * An unchecked exception that carries a server error code. getMessage returns the code as text,
 * and the error text is the message of getCause().
 */
package com.dorratec.unicorn.api;

public class ServerResponseException extends RuntimeException {

   private int errorCode=0;

   public ServerResponseException(int errorCode, String errorMsg){
        super(String.valueOf(errorCode),new Throwable(errorMsg));
        this.errorCode = errorCode;
    }

    public int getErrorCode(){
        return errorCode;
    }
}

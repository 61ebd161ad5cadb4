/*
 * Serializable reply carrying a numeric status code and an optional text, plus shared instances
 * for common codes.
 */
package com.lantazo.gos;

import java.io.Serializable;

public class ResponseMessage implements Serializable {
	
	/**
	 * These constants are single shared objects and are not copied when used.
	 */
	public static final ResponseMessage _200 = new ResponseMessage(200);
	public static final ResponseMessage _401 = new ResponseMessage(401,"Im sorry Dave");
	public static final ResponseMessage _404 = new ResponseMessage(404,"Nope");
	public static final ResponseMessage _500 = new ResponseMessage(500);
	public static final ResponseMessage _505 = new ResponseMessage(505);
	public static final ResponseMessage _302 = new ResponseMessage(302);
	
	
	/**
	 * Stays 200 when the no-argument constructor is used, as for deserialization.
	 */
	public int status = 200;
	public String message;
	
	public ResponseMessage() {
	}
	public ResponseMessage(int status){
		this.status = status;
	}
	/**
	 * Sets the status through the one-argument constructor, then attaches the text. The other
	 * constructors leave message null.
	 */
	public ResponseMessage(int status,String message){
		this(status);
		this.message = message;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}

/*
 * Update request with the same fields as a registration request.
 */
package com.lantazo.gos.account.message;

public class UpdateAccountMessage extends RegisterMessage {

}

// Stand-in for the Cricket Audio engine's Bank: a file of sound effects loaded together.
package com.crickettechnology.audio;

public class Bank {

	private Bank() {
	}

	public static Bank newBank(String path) {
		return new Bank();
	}
}

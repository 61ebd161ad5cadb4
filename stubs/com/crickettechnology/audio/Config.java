// Stand-in for the Cricket Audio engine's Config: settings passed to Ck.init.
package com.crickettechnology.audio;

public class Config {

	public Config() {
	}
}

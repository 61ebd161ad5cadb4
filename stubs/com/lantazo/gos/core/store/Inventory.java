// Stand-in for the in-app billing helper's Inventory: the products the user owns.
package com.lantazo.gos.core.store;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private final List<String> ownedSkus;

	Inventory(List<String> ownedSkus) {
		this.ownedSkus = new ArrayList<>(ownedSkus);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<>(ownedSkus);
	}
}

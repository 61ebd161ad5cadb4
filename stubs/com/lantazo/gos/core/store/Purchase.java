// Stand-in for the in-app billing helper's Purchase: the record of a bought product.
// The app only passes it along, so it has no members.
package com.lantazo.gos.core.store;

public class Purchase {
}

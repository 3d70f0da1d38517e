// Stand-in for the robotmedia billing library's Transaction (no registry serves it).
package net.robotmedia.billing.model;

public class Transaction {
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED, EXPIRED
	}
}

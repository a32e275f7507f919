// Stand-in for a Google Analytics v2 e-commerce transaction.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

	private final String transactionId;
	private final long totalMicros, shippingMicros, taxMicros;
	private final List<Item> items = new ArrayList<Item>();

	private Transaction(Builder builder) {
		transactionId = builder.transactionId;
		totalMicros = builder.totalMicros;
		shippingMicros = builder.shippingMicros;
		taxMicros = builder.taxMicros;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return transactionId + " total " + totalMicros + " shipping " + shippingMicros + " tax " + taxMicros + " items " + items;
	}

	/**
	 * This builder has no setAffiliation, which the Google Analytics v2 library's
	 * Transaction.Builder offers; here only shipping and tax can be set besides the id and total.
	 */
	public static class Builder {

		private final String transactionId;
		private final long totalMicros;
		private long shippingMicros, taxMicros;

		public Builder(String transactionId, long totalMicros) {
			this.transactionId = transactionId;
			this.totalMicros = totalMicros;
		}

		public Builder setShippingCostInMicros(long micros) {
			shippingMicros = micros;
			return this;
		}

		public Builder setTotalTaxInMicros(long micros) {
			taxMicros = micros;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}

	public static class Item {

		private final String description;

		private Item(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return description;
		}

		public static class Builder {

			private final String sku, name;
			private final long priceMicros, quantity;
			private String category;

			public Builder(String sku, String name, long priceMicros, long quantity) {
				this.sku = sku;
				this.name = name;
				this.priceMicros = priceMicros;
				this.quantity = quantity;
			}

			public Builder setProductCategory(String category) {
				this.category = category;
				return this;
			}

			public Item build() {
				return new Item(sku + " " + name + " " + priceMicros + " x" + quantity + (category != null ? " " + category : ""));
			}
		}
	}
}

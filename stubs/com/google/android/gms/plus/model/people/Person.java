// Stand-in for Google Play services' Person: a Google+ profile, which prints as its JSON.
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

public class Person {

	private final JSONObject json;

	public Person(JSONObject json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}

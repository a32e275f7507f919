/*
 * Parses a qualified offers reply as soon as its body is set: the base class keeps the text, and
 * Gson reads its "Offers" array into the OfferBasic list that getOffers returns.
 */
package com.nativex.monetization.communication.responses;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nativex.common.Response;
import com.nativex.monetization.business.OfferBasic;

import java.io.InputStream;
import java.util.List;

/**
 * {"Offers": [...]}, the page of offers asked for.
 */
public class GetQualifiedOffersResponse extends Response {

	private List<OfferBasic> offers = null;

	public List<OfferBasic> getOffers() {
		return offers;
	}

	@Override
	public void setResponse(InputStream inputStream) {
		super.setResponse(inputStream);
		// The TypeToken carries the list's element type, which a plain class literal would lose; a
		// reply with no "Offers" member leaves the list null.
		offers = new Gson().fromJson(JsonParser.parseString(getResponse()).getAsJsonObject().get("Offers"),
				new TypeToken<List<OfferBasic>>() {}.getType());
	}
}

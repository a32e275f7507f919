package com.nativex.monetization.business;

/**
 * The featured offer.
 */
public class OfferFull extends OfferBasic {
}

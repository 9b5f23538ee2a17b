package com.fenvozo.stovesdkcore.iab.mycard;

/**
 * Common base of the billing bodies exchanged for MyCard and store orders. It adds no fields of
 * its own.
 */
public class Response {
}

package com.fenvozo.stovelog.model.data;

/**
 * The id_engine part of an event. Nothing in the SDK fills it, so it stays null and is left out of
 * the sent JSON.
 */
public class IDEngine {
}

package com.almeren.client.android;

/**
 * Declares no methods; Demographic and Device each define their own toJson.
 */
interface JsonEntity { //marker interface for entity objects
}

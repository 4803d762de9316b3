/*
 * Resolves an object for a given class and reports an integer type.
 */
package com.almeren.client.android;

interface ObjectProvider {
    Object resolve(Class<?> propertyType) throws ApiException;
    int getType();
}

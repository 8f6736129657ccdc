package com.lordedex.pharmacy.callback;

/**
 * The callback of the token request: the same conversion as JsonCallback.
 */
public class JsonToakenCallback<T> extends JsonCallback<T> {
}
